// Stand-in for the Paper API (stubs/): a chest; two of one type side by side share one inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends Container {
    private static final BlockFace[] SIDES = {BlockFace.WEST, BlockFace.EAST, BlockFace.NORTH, BlockFace.SOUTH};

    protected Chest(Block block) { super(block); }

    @Override
    public Inventory getInventory() {
        for (BlockFace f : SIDES) {
            Block other = block.getRelative(f);
            // Pairs any same-type neighbour; Paper uses the chest's block data.
            if (other.getType() != getType()) continue;
            boolean left = f == BlockFace.EAST || f == BlockFace.SOUTH;
            Chest o = new Chest(other);
            return new DoubleChest(left ? this : o, left ? o : this).getInventory();
        }
        return super.getInventory();
    }

    Inventory getBlockInventory() { return super.getInventory(); }
}
