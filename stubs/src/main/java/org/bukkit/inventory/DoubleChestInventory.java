// Stand-in for the Paper API (stubs/): the shared inventory of a double chest.
package org.bukkit.inventory;

import org.bukkit.block.DoubleChest;

public class DoubleChestInventory extends Inventory {
    private final Inventory left, right;

    public DoubleChestInventory(DoubleChest holder, Inventory left, Inventory right) {
        super(holder, left.getLocation());
        this.left = left;
        this.right = right;
    }

    public Inventory getLeftSide() { return left; }
    public Inventory getRightSide() { return right; }
}
