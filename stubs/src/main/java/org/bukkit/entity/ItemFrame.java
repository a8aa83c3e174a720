// Stand-in for the Paper API (stubs/): an item frame hanging on the block at its attached face.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;

public class ItemFrame extends Entity {
    private final BlockFace attachedFace;

    public ItemFrame(Location location, BlockFace attachedFace) {
        super(location);
        this.attachedFace = attachedFace;
    }

    public BlockFace getAttachedFace() { return attachedFace; }
}
