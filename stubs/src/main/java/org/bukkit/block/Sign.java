// Stand-in for the Paper API (stubs/): a sign with front and back lines.
package org.bukkit.block;

import org.bukkit.block.sign.Side;
import org.bukkit.block.sign.SignSide;

public class Sign extends TileState {
    private final SignSide[] sides = new SignSide[2];

    protected Sign(Block block) {
        super(block);
        for (Side s : Side.values()) sides[s.ordinal()] = new SignSide(data().lines[s.ordinal()].clone());
    }

    public SignSide getSide(Side side) { return sides[side.ordinal()]; }

    @Override
    public boolean update() {
        if (!super.update()) return false;
        for (Side s : Side.values()) data().lines[s.ordinal()] = sides[s.ordinal()].lines().clone();
        return true;
    }
}
