/*
 * Hides locked chests from comparators by forcing the output current to 0 when a powered
 * comparator reads a locked chest. The chest may sit directly in front of the comparator or behind
 * one occluding block. Nothing is changed when block-comparator-output is false, and a missing key
 * counts as true.
 */
package com.garrara.listeners;

import com.garrara.LockManager;
import com.garrara.GarraRaPlugin;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockRedstoneEvent;

public final class RedstoneListener implements Listener {

    private final GarraRaPlugin plugin;
    private final LockManager lockManager;

    public RedstoneListener(GarraRaPlugin plugin) {
        this.plugin = plugin;
        this.lockManager = plugin.lockManager();
    }

    @EventHandler
    public void onRedstone(BlockRedstoneEvent event) {
        if (!plugin.getConfig().getBoolean("block-comparator-output", true)) return;
        Block block = event.getBlock();
        if (block.getType() != Material.COMPARATOR) return;
        // A current already at or below zero reveals nothing, so it passes through unchanged.
        if (event.getNewCurrent() <= 0) return;

        BlockData data = block.getBlockData();
        if (!(data instanceof Directional directional)) return;

        // A comparator's facing points at its input, the block it reads from.
        BlockFace input = directional.getFacing();
        Block reading = block.getRelative(input);

        if (isLockedChest(reading)) {
            event.setNewCurrent(0);
            return;
        }
        Block further = reading.getRelative(input);
        // Example: a comparator facing north reads the block one step north. If that block is
        // occluding and a locked chest sits one more step north, the output is still forced to 0.
        if (reading.getType().isOccluding() && isLockedChest(further)) {
            event.setNewCurrent(0);
        }
    }

    private boolean isLockedChest(Block block) {
        return lockManager.isChest(block) && lockManager.isLocked(block);
    }
}
