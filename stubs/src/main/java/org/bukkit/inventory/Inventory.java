// Stand-in for the Paper API (stubs/): an inventory with its holder and location.
package org.bukkit.inventory;

import org.bukkit.Location;

public class Inventory {
    private final InventoryHolder holder;
    private final Location location;

    public Inventory(InventoryHolder holder, Location location) {
        this.holder = holder;
        this.location = location;
    }

    public InventoryHolder getHolder() { return holder; }
    public Location getLocation() { return location; }
}
