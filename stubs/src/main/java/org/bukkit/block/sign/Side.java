// Stand-in for the Paper API (stubs/).
package org.bukkit.block.sign;

public enum Side { FRONT, BACK }
