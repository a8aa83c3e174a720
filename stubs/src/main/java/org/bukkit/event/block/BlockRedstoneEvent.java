// Stand-in for the Paper API (stubs/).
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockRedstoneEvent extends BlockEvent {
    private int newCurrent;

    /**
     * Ignores oldCurrent, unlike Bukkit's getOldCurrent.
     */
    public BlockRedstoneEvent(Block block, int oldCurrent, int newCurrent) {
        super(block);
        this.newCurrent = newCurrent;
    }

    public int getNewCurrent() { return newCurrent; }
    public void setNewCurrent(int current) { this.newCurrent = current; }
}
