// Stand-in for the Paper API (stubs/).
package org.bukkit.block;

public class Hopper extends Container {
    protected Hopper(Block block) { super(block); }
}
