package com.lanlavik.utils;

import com.lanlavik.database.DatabaseManager;
import com.lanlavik.models.LockData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.TileState;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handles startup and chunk-load reconciliation between the DB and chunk PDC.
 *
 * On startup: loads all DB records and ensures their PDC tags are intact,
 *             and re-inserts locked blocks that lack a DB record.
 * On chunk load: scans the chunk for locked blocks that lack a DB record
 *                 and for DB records whose PDC tag is missing.
 */
public final class ReconcileTask implements Runnable {

    private final JavaPlugin plugin;
    private final DatabaseManager db;
    private final LockUtil lockUtil;
    private final Logger log;

    public ReconcileTask(JavaPlugin plugin, DatabaseManager db, LockUtil lockUtil) {
        this.plugin   = plugin;
        this.db       = db;
        this.lockUtil = lockUtil;
        this.log      = plugin.getLogger();
    }

    /**
     * Run the global startup reconciliation.
     * Loads all DB records and compares against chunks that are loaded.
     */
    @Override
    public void run() {
        // The DB callback is assumed to run on the main thread, since the reconcile below reads
        // and writes world state.
        db.getAllLocks(dbLocks -> {
            reconcileOnMainThread(dbLocks);
        });
    }

    /**
     * The map keys world:x:y:z; duplicate DB rows for one spot keep the last record.
     */
    private void reconcileOnMainThread(List<LockData> dbLocks) {
        // Build a map of locations present in DB for fast lookup
        Map<String, LockData> dbMap = new HashMap<>();
        for (LockData data : dbLocks) {
            dbMap.put(locationKey(data.getBlockWorld(),
                                  data.getX(), data.getY(), data.getZ()), data);
        }

        int resynced   = 0;
        int reinserted = 0;

        // First: for each DB record, if the chunk is loaded, re-apply PDC
        for (LockData data : dbLocks) {
            var world = Bukkit.getWorld(data.getBlockWorld());
            if (world == null) continue;
            // Shifting by 4 converts block to chunk coordinates, e.g. x = -17 gives chunk -2,
            // which plain division would round to -1.
            boolean loaded = world.isChunkLoaded(
                    data.getX() >> 4, data.getZ() >> 4);
            // Unloaded chunks are skipped to avoid forcing loads; reconcileChunk covers them
            // later.
            if (!loaded) continue;

            Block block = world.getBlockAt(data.getX(), data.getY(), data.getZ());
            if (!(block.getState() instanceof TileState)) continue;

            // Existing tags are left untouched even when their owner differs from the DB record.
            if (!lockUtil.isLocked(block)) {
                // applyLock stamps the current time, so the DB lock time is not carried into the
                // PDC.
                lockUtil.applyLock(block, data.getOwnerUUID(), data.getOwnerName());
                resynced++;
            }
        }

        // Second: scan all loaded chunks for locked blocks not in DB
        for (World world : Bukkit.getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                for (BlockState tile : chunk.getTileEntities()) {
                    Block block = tile.getBlock();
                    if (!lockUtil.isLocked(block)) continue;

                    String key = locationKey(world.getName(),
                            block.getX(), block.getY(), block.getZ());
                    // With a null success callback, the count goes up before the save finishes,
                    // and it counts unreadable tags too.
                    if (!dbMap.containsKey(key)) {
                        // Locked in PDC but missing from DB — re-insert
                        lockUtil.getLockData(block).ifPresent(data ->
                                db.saveLock(data, null, err ->
                                        log.warning("[LanlaVik] Reconcile re-insert failed: "
                                                + err.getMessage())));

                        reinserted++;
                    }
                }
            }
        }

        // Counts are attempts, not confirmed writes.
        log.info("[LanlaVik] Reconcile complete. Re-synced " + resynced
                + " PDC locks from DB, re-inserted " + reinserted
                + " DB records from PDC.");
    }

    /**
     * Chunk-load reconciliation. Scans a single chunk for locked blocks
     * not present in the DB and re-inserts them, and re-applies PDC for
     * DB records whose block has lost its tag.
     *
     * @param chunk The chunk that just loaded
     * @param allDbLocks All current DB locks (pass in — don't re-query per chunk)
     */
    public void reconcileChunk(Chunk chunk, List<LockData> allDbLocks) {
        // The map is rebuilt per chunk, costing time proportional to all locks on every chunk
        // load.
        Map<String, LockData> dbMap = new HashMap<>();
        for (LockData data : allDbLocks) {
            dbMap.put(locationKey(data.getBlockWorld(),
                    data.getX(), data.getY(), data.getZ()), data);
        }

        // Only tile entities are checked, so DB records whose block is no longer a tile are
        // ignored here.
        for (BlockState tile : chunk.getTileEntities()) {
            Block block = tile.getBlock();
            String key = locationKey(chunk.getWorld().getName(),
                    block.getX(), block.getY(), block.getZ());

            // Mismatched owners are never corrected; only a tag missing on one side is repaired.
            if (lockUtil.isLocked(block) && !dbMap.containsKey(key)) {
                // PDC says locked, DB doesn't know — re-insert
                lockUtil.getLockData(block).ifPresent(data ->
                        db.saveLock(data, null, err ->
                                log.warning("[LanlaVik] Chunk-load re-insert failed: "
                                        + err.getMessage())));
            } else if (!lockUtil.isLocked(block) && dbMap.containsKey(key)) {
                // DB says locked, PDC has lost the tag — re-apply PDC
                LockData data = dbMap.get(key);
                // This runs during chunk load and persists through update(), which rewrites the
                // block state.
                lockUtil.applyLock(block, data.getOwnerUUID(), data.getOwnerName());
            }
        }
    }

    /**
     * Plain string keys; a world name containing ":" can in principle collide with another
     * position.
     */
    private static String locationKey(String world, int x, int y, int z) {
        return world + ":" + x + ":" + y + ":" + z;
    }
}
