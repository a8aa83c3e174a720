// Stand-in for the Paper API (stubs/): block data, with a facing for directional blocks.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.WallSign;

public class BlockData {

    public static BlockData of(Material type, BlockFace facing) {
        if (type.name().endsWith("_WALL_SIGN")) return new Wall(facing);
        // Only these types are Directional here; Paper makes many more blocks directional, such as
        // chests.
        if (type == Material.DISPENSER || type == Material.COMPARATOR || type == Material.HOPPER
                || type == Material.PISTON) {
            return new Facing(facing);
        }
        return new BlockData();
    }

    private static class Facing extends BlockData implements Directional {
        private final BlockFace facing;

        Facing(BlockFace facing) { this.facing = facing; }

        @Override
        public BlockFace getFacing() { return facing; }
    }

    private static final class Wall extends Facing implements WallSign {
        Wall(BlockFace facing) { super(facing); }
    }
}
