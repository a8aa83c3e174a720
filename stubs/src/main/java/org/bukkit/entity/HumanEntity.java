// Stand-in for the Paper API (stubs/).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends Entity {
    private final PlayerInventory inventory = new PlayerInventory(this);

    protected HumanEntity(Location location, UUID uuid) { super(location, uuid); }

    public PlayerInventory getInventory() { return inventory; }
}
