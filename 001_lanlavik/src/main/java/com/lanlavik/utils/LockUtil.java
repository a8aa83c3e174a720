package com.lanlavik.utils;

import com.lanlavik.Constants;
import com.lanlavik.models.LockData;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.entity.ItemFrame;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Core lock logic operating on a Block's PersistentDataContainer.
 *
 * Always read PDC fresh from the block — chunks unload and reload,
 * so cached data must not be used.
 */
public final class LockUtil {

    /**
     * Keys are namespaced by the plugin, so renaming the plugin or these key strings orphans every
     * existing lock tag.
     */
    private final NamespacedKey keyOwnerUUID;
    private final NamespacedKey keyOwnerName;
    private final NamespacedKey keyLockedAt;

    public LockUtil(JavaPlugin plugin) {
        this.keyOwnerUUID = new NamespacedKey(plugin, Constants.PDC_OWNER_UUID);
        this.keyOwnerName = new NamespacedKey(plugin, Constants.PDC_OWNER_NAME);
        this.keyLockedAt  = new NamespacedKey(plugin, Constants.PDC_LOCKED_AT);
    }

    // -------------------------------------------------------------------------
    // Read
    // -------------------------------------------------------------------------

    /**
     * Checks whether this block is locked (has LanlaVik PDC keys).
     * Always reads directly from PDC — never from a cache.
     *
     * @param block The block to check (must be TileState or will return false)
     * @return true if locked
     */
    public boolean isLocked(Block block) {
        // Lock state is the presence of the owner UUID key alone; name and timestamp are optional.
        if (!(block.getState() instanceof TileState tileState)) return false;
        PersistentDataContainer pdc = tileState.getPersistentDataContainer();
        return pdc.has(keyOwnerUUID, PersistentDataType.STRING);
    }

    /**
     * Reads the lock data from this block's PDC.
     *
     * @param block The block to read from
     * @return Optional containing LockData if present, empty otherwise
     */
    public Optional<LockData> getLockData(Block block) {
        if (!(block.getState() instanceof TileState tileState)) return Optional.empty();

        PersistentDataContainer pdc = tileState.getPersistentDataContainer();
        String uuidStr = pdc.get(keyOwnerUUID, PersistentDataType.STRING);
        // No UUID key means unlocked, whatever the other keys hold.
        if (uuidStr == null) return Optional.empty();

        // Missing name or time defaults to "Unknown" and 0, so a partially written tag still reads
        // as a lock.
        String name      = pdc.getOrDefault(keyOwnerName, PersistentDataType.STRING, "Unknown");
        long   timestamp = pdc.getOrDefault(keyLockedAt,  PersistentDataType.LONG,   0L);

        // A malformed UUID string makes this return empty, yet isLocked still reports true for the
        // same block.
        try {
            return Optional.of(new LockData(
                    UUID.fromString(uuidStr), name,
                    block.getWorld().getName(),
                    block.getX(), block.getY(), block.getZ(),
                    timestamp));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    // -------------------------------------------------------------------------
    // Write
    // -------------------------------------------------------------------------

    /**
     * Writes PDC lock keys directly to the block's state and persists.
     *
     * @param block   The block to lock (single block, not double pair)
     * @param ownerUUID The owner's UUID
     * @param ownerName The owner's display name at lock time
     */
    public void applyLock(Block block, UUID ownerUUID, String ownerName) {
        // getState() is a copy, so edits apply only after update(); non-tile blocks are silently
        // skipped.
        if (!(block.getState() instanceof TileState tileState)) return;

        PersistentDataContainer pdc = tileState.getPersistentDataContainer();
        pdc.set(keyOwnerUUID, PersistentDataType.STRING, ownerUUID.toString());
        pdc.set(keyOwnerName, PersistentDataType.STRING, ownerName);
        // Relocking overwrites owner and resets the timestamp to now.
        pdc.set(keyLockedAt,  PersistentDataType.LONG,   System.currentTimeMillis());
        // Without update() the PDC changes stay on the snapshot and are lost.
        tileState.update(); // Persists PDC to the world
    }

    /**
     * Strips all LanlaVik PDC keys from the block and persists.
     *
     * @param block The block to unlock
     */
    public void removeLock(Block block) {
        // Removing keys that are absent is harmless, so unlocking an unlocked block only rewrites
        // the state.
        if (!(block.getState() instanceof TileState tileState)) return;

        PersistentDataContainer pdc = tileState.getPersistentDataContainer();
        pdc.remove(keyOwnerUUID);
        pdc.remove(keyOwnerName);
        pdc.remove(keyLockedAt);
        tileState.update();
    }

    // -------------------------------------------------------------------------
    // Ownership check
    // -------------------------------------------------------------------------

    /**
     * Returns true if the given player UUID is the owner of this block's lock.
     */
    public boolean isOwner(Block block, UUID playerUUID) {
        // An unreadable or missing lock gives false, so a corrupt UUID denies everyone ownership.
        return getLockData(block)
                .map(data -> data.getOwnerUUID().equals(playerUUID))
                .orElse(false);
    }

    // -------------------------------------------------------------------------
    // ItemFrame PDC (entity, not block)
    // -------------------------------------------------------------------------

    /**
     * Checks whether an ItemFrame entity has a lock PDC tag.
     */
    public boolean isLocked(ItemFrame frame) {
        // Entity PDC is live on the entity; unlike blocks, no update() call is needed.
        return frame.getPersistentDataContainer().has(keyOwnerUUID, PersistentDataType.STRING);
    }

    /**
     * Reads lock data from an ItemFrame entity's PDC.
     */
    public Optional<LockData> getLockData(ItemFrame frame) {
        PersistentDataContainer pdc = frame.getPersistentDataContainer();
        String uuidStr = pdc.get(keyOwnerUUID, PersistentDataType.STRING);
        if (uuidStr == null) return Optional.empty();
        String name      = pdc.getOrDefault(keyOwnerName, PersistentDataType.STRING, "Unknown");
        long   timestamp = pdc.getOrDefault(keyLockedAt,  PersistentDataType.LONG,   0L);
        try {
            // Coordinates are the block containing the frame, so a frame and the block it sits in
            // share the same x, y, z.
            return Optional.of(new LockData(UUID.fromString(uuidStr), name,
                    frame.getWorld().getName(),
                    frame.getLocation().getBlockX(), frame.getLocation().getBlockY(),
                    frame.getLocation().getBlockZ(), timestamp));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    /**
     * Writes lock PDC keys to an ItemFrame entity.
     */
    public void applyLock(ItemFrame frame, UUID ownerUUID, String ownerName) {
        // Same key layout as blocks, so LockData from either source compares alike.
        PersistentDataContainer pdc = frame.getPersistentDataContainer();
        pdc.set(keyOwnerUUID, PersistentDataType.STRING, ownerUUID.toString());
        pdc.set(keyOwnerName, PersistentDataType.STRING, ownerName);
        pdc.set(keyLockedAt,  PersistentDataType.LONG,   System.currentTimeMillis());
    }

    /**
     * Removes lock PDC keys from an ItemFrame entity.
     */
    public void removeLock(ItemFrame frame) {
        PersistentDataContainer pdc = frame.getPersistentDataContainer();
        pdc.remove(keyOwnerUUID);
        pdc.remove(keyOwnerName);
        pdc.remove(keyLockedAt);
    }

    /**
     * Ownership check for an ItemFrame entity.
     */
    public boolean isOwner(ItemFrame frame, UUID playerUUID) {
        return getLockData(frame)
                .map(data -> data.getOwnerUUID().equals(playerUUID))
                .orElse(false);
    }

    /** Exposes the owner UUID key */
    public NamespacedKey getKeyOwnerUUID() { return keyOwnerUUID; }

    /** Exposes the owner name key */
    public NamespacedKey getKeyOwnerName() { return keyOwnerName; }

    /** Exposes the lock timestamp key */
    public NamespacedKey getKeyLockedAt()  { return keyLockedAt; }
}
