// Stand-in for the Paper API (stubs/).
package org.bukkit.entity;

import org.bukkit.Location;

public class Wither extends Entity {
    public Wither(Location location) { super(location); }
}
