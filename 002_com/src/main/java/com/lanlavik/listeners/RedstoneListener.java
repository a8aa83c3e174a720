package com.lanlavik.listeners;

import com.lanlavik.LanlaVikPlugin;
import com.lanlavik.LockManager;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;

/**
 * Prevents comparators from reading redstone signals out of locked chests.
 *
 * <p>Configurable via the {@code block-comparator-output} option.
 */
public final class RedstoneListener implements Listener {

    private final LanlaVikPlugin plugin;
    private final LockManager lockManager;

    public RedstoneListener(LanlaVikPlugin plugin) {
        this.plugin = plugin;
        this.lockManager = plugin.lockManager();
    }

    @EventHandler
    public void onRedstone(BlockRedstoneEvent event) {
        if (!plugin.getConfig().getBoolean("block-comparator-output", true)) return;

        Block block = event.getBlock();
        // Only comparators are touched; other redstone components keep their current.
        if (block.getType() != Material.COMPARATOR) return;

        // If the block on the comparator's input side is a locked chest,
        // override the new current to zero.
        if (event.getNewCurrent() <= 0) return;

        // Non-directional block data leaves the current unchanged.
        BlockData data = block.getBlockData();
        if (data instanceof Directional directional) {
            // A comparator's input is the side it faces.
            BlockFace input = directional.getFacing();
            Block reading = block.getRelative(input);
            if (isLockedChest(reading)) {
                event.setNewCurrent(0);
                return;
            }
            // Also check the block beyond solid blocks because comparators
            // can read through them.
            Block further = reading.getRelative(input);
            // Only an occluding block is read through, and only one block further, e.g. chest,
            // stone, comparator in a line.
            if (reading.getType().isOccluding() && isLockedChest(further)) {
                event.setNewCurrent(0);
            }
        }
    }

    /**
     * Checking the material first keeps non-chest blocks from triggering a sign scan.
     */
    private boolean isLockedChest(Block block) {
        return lockManager.isChest(block) && lockManager.isLocked(block);
    }
}
