// Stand-in for the Paper API (stubs/): a block position in a world, read and written live.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public final class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.data(x, y, z).type; }
    public BlockData getBlockData() { return BlockData.of(getType(), world.data(x, y, z).facing); }
    public BlockState getState() { return BlockState.of(this); }

    public Block getRelative(BlockFace f) {
        return world.getBlockAt(x + f.getModX(), y + f.getModY(), z + f.getModZ());
    }

    /** Sets a new block here; its tile data starts empty. */
    public void setType(Material type) { setType(type, BlockFace.NORTH); }

    /**
     * Paper has no such overload; there the facing comes from block data.
     */
    public void setType(Material type, BlockFace facing) {
        World.Data d = world.reset(x, y, z);
        d.type = type;
        d.facing = facing;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() { return Objects.hash(world.getName(), x, y, z); }

    @Override
    public String toString() { return "Block{" + getType() + " " + x + "," + y + "," + z + "}"; }
}
