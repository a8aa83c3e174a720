/*
 * Cancels a dispenser firing a water or lava bucket when a locked item frame is near the block it
 * faces or near any of that block's six neighbours, so up to seven spots are searched per
 * dispense. The search stops at the first hit, and the config switch is read on each event.
 */
package com.lanlavik.listeners;

import com.lanlavik.LanlaVik;
import com.lanlavik.config.ConfigManager;
import com.lanlavik.utils.LockUtil;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDispenseEvent;

/**
 * Prevents dispensers from dispensing water or lava buckets into or
 * next to a spot near a locked item frame.
 */
public final class DispenserListener implements Listener {

    private final ConfigManager cfg;
    private final LockUtil      lockUtil;

    public DispenserListener(LanlaVik plugin) {
        this.cfg      = plugin.getConfigManager();
        this.lockUtil = plugin.getLockUtil();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onBlockDispense(final BlockDispenseEvent event) {
        if (!cfg.isDispenserProtection()) return;

        final Material dispensed = event.getItem().getType();
        // Only these two fluid buckets are checked, so any other dispensed item passes without a
        // frame lookup.
        if (dispensed != Material.WATER_BUCKET && dispensed != Material.LAVA_BUCKET) return;

        final Block dispenser = event.getBlock();
        // A dispenser whose block data is not Directional has no facing and therefore no target,
        // so it is let through.
        if (!(dispenser.getBlockData() instanceof Directional dir)) return;

        final BlockFace facing  = dir.getFacing();
        // The target is the one block in front of the face; for example, a dispenser at z=10
        // facing NORTH targets z=9.
        final Block     target  = dispenser.getRelative(facing);

        // Cancel if a locked item frame is near the block the dispenser faces
        if (hasLockedFrameNearby(target)) {
            event.setCancelled(true);
            return;
        }

        // Also check the six blocks around the target
        for (BlockFace face : ALL_FACES) {
            final Block adjacent = target.getRelative(face);
            if (hasLockedFrameNearby(adjacent)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * Any locked frame within 0.9 of the block's centre counts, whichever block it hangs on,
     * because attachment is never compared here.
     */
    private boolean hasLockedFrameNearby(final Block block) {
        for (ItemFrame frame : block.getWorld().getNearbyEntitiesByType(
                 ItemFrame.class, block.getLocation().add(0.5, 0.5, 0.5), 0.9)) {
            if (lockUtil.isLocked(frame)) return true;
        }
        return false;
    }

    /**
     * These are the four horizontal faces plus UP and DOWN, with SELF and the diagonals left out.
     */
    private static final BlockFace[] ALL_FACES = {
        BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST,
        BlockFace.WEST,  BlockFace.UP,    BlockFace.DOWN
    };
}
