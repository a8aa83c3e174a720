/*
 * Holds one lock's owner, world, block position and lock time in final fields that only the
 * constructor sets; the getters return them as stored, and toString joins them into one line.
 */
package com.lanlavik.models;

import java.util.UUID;

/**
 * Immutable snapshot of a lock's data — used as a value object between
 * the PDC layer and the database layer.
 */
public final class LockData {

    private final UUID   ownerUUID;
    private final String ownerName;
    private final String blockWorld;
    /**
     * Whole-block coordinates; ReconcileTask shifts x and z right by 4 to find the chunk, so x =
     * 37 falls in chunk 2.
     */
    private final int    x, y, z;
    /**
     * Milliseconds from System.currentTimeMillis when the lock was applied, or 0 when LockUtil
     * finds no stored time.
     */
    private final long   timestamp;

    public LockData(UUID ownerUUID, String ownerName,
                    String blockWorld, int x, int y, int z, long timestamp) {
        this.ownerUUID  = ownerUUID;
        this.ownerName  = ownerName;
        this.blockWorld = blockWorld;
        this.x          = x;
        this.y          = y;
        this.z          = z;
        this.timestamp  = timestamp;
    }

    public UUID   getOwnerUUID()  { return ownerUUID; }
    public String getOwnerName()  { return ownerName; }
    public String getBlockWorld() { return blockWorld; }
    public int    getX()          { return x; }
    public int    getY()          { return y; }
    public int    getZ()          { return z; }
    public long   getTimestamp()  { return timestamp; }

    @Override
    public String toString() {
        return "LockData{owner=" + ownerName + "(" + ownerUUID + "), "
                + blockWorld + " " + x + " " + y + " " + z
                + ", ts=" + timestamp + "}";
    }
}
