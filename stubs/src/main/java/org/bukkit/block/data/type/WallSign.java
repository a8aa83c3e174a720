// Stand-in for the Paper API (stubs/).
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

public interface WallSign extends Directional {}
