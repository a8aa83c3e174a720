// Stand-in for the Paper API (stubs/): block data, with a facing for directional blocks.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.WallSign;

public class BlockData {
    private final Material type;

    protected BlockData(Material type) { this.type = type; }

    public Material getMaterial() { return type; }

    public static BlockData of(Material type, BlockFace facing) {
        if (type.name().endsWith("_WALL_SIGN")) return new Wall(type, facing);
        if (type == Material.DISPENSER || type == Material.COMPARATOR || type == Material.HOPPER
                || type == Material.PISTON) {
            return new Facing(type, facing);
        }
        return new BlockData(type);
    }

    private static class Facing extends BlockData implements Directional {
        private final BlockFace facing;

        Facing(Material type, BlockFace facing) {
            super(type);
            this.facing = facing;
        }

        @Override
        public BlockFace getFacing() { return facing; }
    }

    private static final class Wall extends Facing implements WallSign {
        Wall(Material type, BlockFace facing) { super(type, facing); }
    }
}
