// Stand-in for the Paper API (stubs/): a tile block with an inventory.
package org.bukkit.block;

import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;

public class Container extends TileState implements BlockInventoryHolder {
    protected Container(Block block) { super(block); }

    @Override
    public Inventory getInventory() { return new Inventory(this, getLocation()); }
}
