package com.lanlavik.listeners;

import com.lanlavik.LanlaVik;
import com.lanlavik.config.ConfigManager;
import com.lanlavik.utils.LockUtil;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;

/**
 * Prevents pistons from moving locked blocks, blocks holding a locked item
 * frame, or blocks next to a block holding a locked item frame.
 */
public final class BlockPistonListener implements Listener {

    private final ConfigManager cfg;
    private final LockUtil      lockUtil;

    public BlockPistonListener(LanlaVik plugin) {
        this.cfg      = plugin.getConfigManager();
        this.lockUtil = plugin.getLockUtil();
    }

    /**
     * Cancels any piston push that would move a protected block.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onPistonExtend(final BlockPistonExtendEvent event) {
        // When piston protection is off, every push is allowed.
        if (!cfg.isPistonProtection()) return;
        if (shouldCancel(event.getBlocks())) {
            event.setCancelled(true);
        }
    }

    /**
     * Cancels any piston pull that would move a protected block.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onPistonRetract(final BlockPistonRetractEvent event) {
        // Same rule as extension, applied to the blocks a sticky piston pulls.
        if (!cfg.isPistonProtection()) return;
        if (shouldCancel(event.getBlocks())) {
            event.setCancelled(true);
        }
    }

    /**
     * A single protected block in the moved list cancels the whole piston action.
     */
    private boolean shouldCancel(final List<Block> blocks) {
        for (final Block block : blocks) {
            // Block itself is locked
            if (lockUtil.isLocked(block)) return true;

            // A locked item frame is attached to this block or any of its neighbours
            if (hasLockedFrameAttached(block)) return true;
            // BlockFace.values() also holds non-axis faces such as NORTH_EAST, so diagonal
            // neighbours are checked as well. SELF is skipped because the block itself was checked
            // above.
            for (BlockFace face : BlockFace.values()) {
                if (face == BlockFace.SELF) continue;
                final Block rel = block.getRelative(face);
                if (hasLockedFrameAttached(rel)) return true;
            }
        }
        return false;
    }

    /**
     * Returns {@code true} if a locked {@link ItemFrame} is attached to {@code block}.
     */
    private boolean hasLockedFrameAttached(final Block block) {
        // The 0.9 radius around the block centre reaches frames hanging in the adjacent spaces.
        // Only frames whose attached block is this one count.
        for (ItemFrame frame : block.getWorld().getNearbyEntitiesByType(
                 ItemFrame.class, block.getLocation().add(0.5, 0.5, 0.5), 0.9)) {
            if (!lockUtil.isLocked(frame)) continue;
            final Block wall = frame.getLocation().getBlock().getRelative(frame.getAttachedFace());
            if (wall.equals(block)) return true;
        }
        return false;
    }
}
