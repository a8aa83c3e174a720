// Stand-in for the Paper API (stubs/): a world of blocks, chunks and entities held in memory.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

public final class World {

    /** What the world stores for one block position: type, facing and tile data. */
    public static final class Data {
        public Material type = Material.AIR;
        public BlockFace facing = BlockFace.NORTH;
        public PersistentDataContainer pdc = new PersistentDataContainer();
        public String[][] lines = {{"", "", "", ""}, {"", "", "", ""}};
    }

    private final String name;
    private final Map<List<Integer>, Data> blocks = new HashMap<>();
    private final Set<List<Integer>> unloaded = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Data data(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Data());
    }

    public Data reset(int x, int y, int z) {
        Data d = new Data();
        blocks.put(List.of(x, y, z), d);
        return d;
    }

    /**
     * Every chunk counts as loaded until unloadChunk marks it; on a server a chunk is loaded only
     * once something loads it.
     */
    public boolean isChunkLoaded(int cx, int cz) { return !unloaded.contains(List.of(cx, cz)); }

    /**
     * Lists only chunks that hold stored block entries, including positions that were merely read,
     * minus the unloaded set; Paper lists every loaded chunk.
     */
    public Chunk[] getLoadedChunks() {
        Set<List<Integer>> keys = new HashSet<>();
        for (List<Integer> p : blocks.keySet()) keys.add(List.of(p.get(0) >> 4, p.get(2) >> 4));
        keys.removeAll(unloaded);
        return keys.stream().map(k -> new Chunk(this, k.get(0), k.get(1))).toArray(Chunk[]::new);
    }

    /** Blocks of one chunk that are not air. */
    public List<Block> blocksIn(int cx, int cz) {
        List<Block> out = new ArrayList<>();
        blocks.forEach((p, d) -> {
            if (d.type != Material.AIR && p.get(0) >> 4 == cx && p.get(2) >> 4 == cz) {
                out.add(getBlockAt(p.get(0), p.get(1), p.get(2)));
            }
        });
        return out;
    }

    public void unloadChunk(int cx, int cz) { unloaded.add(List.of(cx, cz)); }

    /** Loads the chunk and tells the plug-ins, as the server does. */
    public void loadChunk(int cx, int cz) {
        // Fires the event even for a chunk that was already loaded; Paper fires ChunkLoadEvent
        // only when a chunk actually loads.
        unloaded.remove(List.of(cx, cz));
        Bukkit.getPluginManager().callEvent(new ChunkLoadEvent(new Chunk(this, cx, cz)));
    }

    /**
     * Hands out the live list; Paper returns a new one.
     */
    public List<Entity> getEntities() { return entities; }

    public <T extends Entity> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    public Item dropItem(Location loc, ItemStack stack) { return addEntity(new Item(loc, stack)); }

    /** Hangs a frame in the given block space on the block at its attached face. */
    public ItemFrame spawnItemFrame(Block space, BlockFace attachedFace) {
        Location loc = space.getLocation().add(0.5 + attachedFace.getModX() * 0.46875,
                0.5 + attachedFace.getModY() * 0.46875, 0.5 + attachedFace.getModZ() * 0.46875);
        return addEntity(new ItemFrame(loc, attachedFace));
    }

    public Collection<Entity> getNearbyEntities(Location c, double dx, double dy, double dz) {
        return getNearbyEntitiesByType(Entity.class, c, dx, dy, dz);
    }

    public <T extends Entity> Collection<T> getNearbyEntitiesByType(Class<? extends T> type, Location c, double r) {
        return getNearbyEntitiesByType(type, c, r, r, r);
    }

    private <T extends Entity> Collection<T> getNearbyEntitiesByType(Class<? extends T> type, Location c,
                                                                    double dx, double dy, double dz) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (type.isInstance(e) && Math.abs(l.getX() - c.getX()) <= dx
                    && Math.abs(l.getY() - c.getY()) <= dy && Math.abs(l.getZ() - c.getZ()) <= dz) {
                out.add(type.cast(e));
            }
        }
        return out;
    }
}
