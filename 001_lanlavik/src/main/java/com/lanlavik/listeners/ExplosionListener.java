package com.lanlavik.listeners;

import com.lanlavik.LanlaVik;
import com.lanlavik.config.ConfigManager;
import com.lanlavik.utils.LockUtil;

import java.util.Iterator;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Wither;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

/**
 * Prevents explosions and withers from destroying locked blocks.
 *
 * <ul>
 *   <li>{@link EntityExplodeEvent} — entity explosions.</li>
 *   <li>{@link BlockExplodeEvent} — block-based explosions.</li>
 *   <li>{@link EntityChangeBlockEvent} — the wither's block destruction.</li>
 * </ul>
 */
public final class ExplosionListener implements Listener {

    private final ConfigManager cfg;
    private final LockUtil      lockUtil;

    public ExplosionListener(LanlaVik plugin) {
        this.cfg      = plugin.getConfigManager();
        this.lockUtil = plugin.getLockUtil();
    }

    /**
     * Removes locked blocks from the entity explosion block list (keeps them intact).
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onEntityExplode(final EntityExplodeEvent event) {
        if (!cfg.isExplosionProtection()) return;
        // Removing a block from the list keeps it intact while the rest of the explosion proceeds.
        removeLockedBlocks(event.blockList());
    }

    /**
     * Removes locked blocks from the block-based explosion block list.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onBlockExplode(final BlockExplodeEvent event) {
        if (!cfg.isExplosionProtection()) return;
        removeLockedBlocks(event.blockList());
    }

    /**
     * Cancels wither block-changing if the block is locked.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onWitherDestroyBlock(final EntityChangeBlockEvent event) {
        if (!cfg.isExplosionProtection()) return;
        // Only withers are handled; other entities changing blocks are left alone.
        if (!(event.getEntity() instanceof Wither)) return;
        if (lockUtil.isLocked(event.getBlock())) {
            event.setCancelled(true);
        }
    }

    /**
     * Uses Iterator.remove because removing from the list inside a for-each loop would throw
     * ConcurrentModificationException.
     */
    private void removeLockedBlocks(final List<Block> blockList) {
        final Iterator<Block> it = blockList.iterator();
        while (it.hasNext()) {
            final Block block = it.next();
            if (lockUtil.isLocked(block)) {
                it.remove();
            }
        }
    }
}
