package com.lanlavik.listeners;

import com.lanlavik.LanlaVik;
import com.lanlavik.config.ConfigManager;
import com.lanlavik.utils.LockUtil;

import java.util.Collection;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFromToEvent;

/**
 * Prevents water and lava from flowing onto locked item frames.
 *
 * <p>This is only active when liquid protection is enabled in the config.</p>
 */
public final class LiquidFlowListener implements Listener {

    private final ConfigManager cfg;
    private final LockUtil lockUtil;

    /**
     * All six faces are listed because a frame can hang on any side of a block, including the top
     * and bottom.
     */
    private static final BlockFace[] ALL_FACES = {
            BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST,
            BlockFace.WEST, BlockFace.UP, BlockFace.DOWN
    };

    public LiquidFlowListener(LanlaVik plugin) {
        this.cfg = plugin.getConfigManager();
        this.lockUtil = plugin.getLockUtil();
    }

    /**
     * Blocks water/lava spreading where it would affect a locked item frame.
     *
     * <p>Two cases handled:</p>
     * <ol>
     *   <li>A locked item frame is attached to the destination block.</li>
     *   <li>A locked item frame sits inside the destination block.</li>
     * </ol>
     *
     * @param event liquid source → destination event
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onBlockFromTo(BlockFromToEvent event) {
        // When liquid protection is off, flow is never blocked, whatever the frame locks say.
        if (!cfg.isLiquidProtection()) return;

        Block toBlock = event.getToBlock();

        // Case 1: a locked item frame hangs on one of the destination block's faces.
        for (BlockFace face : ALL_FACES) {
            // The first locked frame found cancels the flow. The remaining faces and the occupancy
            // check are skipped.
            if (hasLockedFrameOn(toBlock, face)) {
                event.setCancelled(true);
                return;
            }
        }

        // Case 2: a locked item frame occupies the destination block.
        // We check the center of the target block for item frame entities.
        Collection<ItemFrame> frames = toBlock.getWorld().getNearbyEntitiesByType(
                ItemFrame.class,
                toBlock.getLocation().add(0.5, 0.5, 0.5),
                0.6  // tight radius — only frames in this exact block
        );
        for (ItemFrame frame : frames) {
            if (lockUtil.isLocked(frame)) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * Returns {@code true} if a locked item frame in the block on {@code face}
     * of {@code block} is attached to {@code block}.
     */
    private boolean hasLockedFrameOn(Block block, BlockFace face) {
        // Item frames attached to this block sit adjacent to it in the face direction
        Block adjacent = block.getRelative(face);
        // Frames are found around the centre of the neighbouring block, where a frame hung on that
        // face would sit.
        Collection<ItemFrame> frames = adjacent.getWorld()
                .getNearbyEntitiesByType(ItemFrame.class,
                        adjacent.getLocation().add(0.5, 0.5, 0.5),
                        0.6);
        for (ItemFrame frame : frames) {
            if (!lockUtil.isLocked(frame)) continue;
            // The block the frame hangs on must be the block we're checking
            Block wall = frame.getLocation().getBlock()
                    .getRelative(frame.getAttachedFace());
            if (wall.equals(block)) return true;
        }
        return false;
    }
}
