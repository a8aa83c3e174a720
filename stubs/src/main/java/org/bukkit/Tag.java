// Stand-in for the Paper API (stubs/): the material tags the plug-ins use.
package org.bukkit;

public interface Tag<T> {
    boolean isTagged(T item);

    Tag<Material> WALL_SIGNS = m -> m.name().endsWith("_WALL_SIGN");
    /**
     * Matched by material name here; Paper reads the game's tag data.
     */
    Tag<Material> STANDING_SIGNS = m -> m.name().endsWith("_SIGN") && !WALL_SIGNS.isTagged(m);
    Tag<Material> SIGNS = m -> m.name().endsWith("_SIGN");
}
