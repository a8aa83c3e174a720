// Stand-in for the Paper API (stubs/): the holder of a double chest's inventory.
package org.bukkit.block;

import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
    private final Chest left, right;

    public DoubleChest(Chest left, Chest right) {
        this.left = left;
        this.right = right;
    }

    public InventoryHolder getLeftSide() { return left; }
    public InventoryHolder getRightSide() { return right; }

    @Override
    public DoubleChestInventory getInventory() {
        return new DoubleChestInventory(this, left.getBlockInventory(), right.getBlockInventory());
    }
}
