package com.lanlavik.utils;

import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Utility class for double-chest helpers.
 *
 * A double chest consists of two separate Chest block states whose
 * shared inventory is held by a DoubleChest.
 */
public final class ChestUtil {

    private ChestUtil() {
        // Static utility class — no instances
    }

    /**
     * Returns the *other* half of a double chest, given one half's Block.
     *
     * @param block A block that is CHEST or TRAPPED_CHEST
     * @return Optional containing the other half's Block, or empty if single chest
     *         or block is not a chest.
     */
    public static Optional<Block> getOtherHalf(Block block) {
        // getState() returns a fresh snapshot each call; a non-chest block, including an ordinary
        // non-chest tile, yields empty rather than throwing.
        if (!(block.getState() instanceof Chest chestState)) {
            return Optional.empty();
        }
        // A single chest's inventory holder is the Chest itself, so only a double chest reaches
        // past the next check.
        InventoryHolder holder = chestState.getInventory().getHolder();
        if (!(holder instanceof DoubleChest doubleChest)) {
            return Optional.empty();
        }

        // DoubleChest gives us left and right InventoryHolders (which are Chest states)
        InventoryHolder left  = doubleChest.getLeftSide();
        InventoryHolder right = doubleChest.getRightSide();

        // Both halves must be Chest states to resolve their blocks; anything else is treated as no
        // partner.
        if (!(left instanceof Chest leftChest) || !(right instanceof Chest rightChest)) {
            return Optional.empty();
        }

        Block leftBlock  = leftChest.getBlock();
        Block rightBlock = rightChest.getBlock();

        // Comparison is by Block equality (world and coordinates), so the input block picks which
        // side to return; if it matches neither side, empty is returned.
        if (leftBlock.equals(block)) {
            return Optional.of(rightBlock);
        } else if (rightBlock.equals(block)) {
            return Optional.of(leftBlock);
        }
        return Optional.empty();
    }

    /**
     * Returns whether the given chest block is part of a double chest.
     *
     * @param block A block that is CHEST or TRAPPED_CHEST
     * @return true if it is a double chest half, false otherwise
     */
    public static boolean isDoubleChest(Block block) {
        // Checks the inventory type rather than the holder, which gives the same answer as
        // getOtherHalf for an ordinary double chest.
        if (!(block.getState() instanceof Chest chestState)) return false;
        return chestState.getInventory() instanceof DoubleChestInventory;
    }

    /**
     * Convenience: is this material a type handled by LanlaVik?
     */
    public static boolean isChestType(Material mat) {
        // Barrels and other containers are excluded, so callers never treat them as lockable here.
        return mat == Material.CHEST || mat == Material.TRAPPED_CHEST;
    }
}
