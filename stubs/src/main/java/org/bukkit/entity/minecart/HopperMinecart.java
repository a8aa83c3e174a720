// Stand-in for the Paper API (stubs/).
package org.bukkit.entity.minecart;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class HopperMinecart extends Entity implements InventoryHolder {
    public HopperMinecart(Location location) { super(location); }

    @Override
    public Inventory getInventory() { return new Inventory(this, getLocation()); }
}
