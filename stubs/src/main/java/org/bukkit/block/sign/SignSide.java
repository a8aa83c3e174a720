// Stand-in for the Paper API (stubs/): one side of a sign's four lines.
package org.bukkit.block.sign;

public final class SignSide {
    private final String[] lines;

    public SignSide(String[] lines) { this.lines = lines; }

    public String getLine(int i) { return lines[i]; }
    public void setLine(int i, String text) { lines[i] = text; }
    public String[] lines() { return lines; }
}
