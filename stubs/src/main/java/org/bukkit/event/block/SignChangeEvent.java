// Stand-in for the Paper API (stubs/): a player writing the lines of one side of a sign.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class SignChangeEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private final String[] lines;
    private final Side side;

    public SignChangeEvent(Block sign, Player player, String[] lines, Side side) {
        super(sign);
        this.player = player;
        this.lines = lines;
        this.side = side;
    }

    public Player getPlayer() { return player; }
    public Side getSide() { return side; }
    public String getLine(int i) { return lines[i]; }
    public void setLine(int i, String line) { lines[i] = line; }
}
