// Stand-in for the Paper API (stubs/).
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Directional {
    BlockFace getFacing();
}
