// Stand-in for the Paper API (stubs/): a snapshot of a block; tile states write back on update().
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class BlockState {
    protected final Block block;
    private final Material type;

    protected BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    public Block getBlock() { return block; }
    public Material getType() { return type; }
    public Location getLocation() { return block.getLocation(); }

    /** Writes the snapshot back; false when the block has changed type since. */
    public boolean update() { return block.getType() == type; }

    static BlockState of(Block block) {
        String n = block.getType().name();
        // ENDER_CHEST matches too; Paper's EnderChest state has no inventory.
        if (n.endsWith("CHEST")) return new Chest(block);
        if (n.equals("HOPPER")) return new Hopper(block);
        if (n.endsWith("SHULKER_BOX") || n.equals("BARREL") || n.equals("DISPENSER")) return new Container(block);
        if (n.endsWith("_SIGN")) return new Sign(block);
        return new BlockState(block);
    }
}
