// Stand-in for the Paper API (stubs/): a block state with persistent data.
package org.bukkit.block;

import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class TileState extends BlockState {
    private final PersistentDataContainer pdc;

    protected TileState(Block block) {
        super(block);
        this.pdc = data().pdc.copy();
    }

    protected World.Data data() { return block.getWorld().data(block.getX(), block.getY(), block.getZ()); }

    public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    @Override
    public boolean update() {
        if (!super.update()) return false;
        data().pdc = pdc.copy();
        return true;
    }
}
