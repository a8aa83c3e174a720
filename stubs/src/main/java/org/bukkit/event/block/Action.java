// Stand-in for the Paper API (stubs/).
package org.bukkit.event.block;

/**
 * Bukkit also has the two air clicks and PHYSICAL.
 */
public enum Action { LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK }
