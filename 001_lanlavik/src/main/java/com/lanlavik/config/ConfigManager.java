/*
 * Turns config.yml into typed fields that the rest of the plug-in reads through getters. The
 * constructor fills every field by calling reload once. Each later reload overwrites the same
 * fields, so code that holds this object sees the new values without fetching it again. reload
 * reads whatever plugin.getConfig() holds at that moment, which is why the reload command calls
 * plugin.reloadConfig() before it. Names in the lockable-blocks list become Materials, and names
 * that match nothing are logged and dropped.
 */
package com.lanlavik.config;

import com.lanlavik.Constants;
import com.lanlavik.LanlaVik;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Typed view of config.yml; {@link #reload()} re-reads it into this same object.
 */
public final class ConfigManager {

    private final LanlaVik plugin;

    /**
     * These fields are not final because reload reassigns all of them; nothing else writes to
     * them.
     */
    private String dbType, lockName, unlockName;
    private long reconcileDelay;
    private boolean floodgate, reconcile, adminAutoRemove, adminLogBypasses, itemFrameWall, shulkerTransfer,
            piston, dispenser, explosion, hopper, spectator, liquid, lockItemFrames, consumeOnUse;
    private Set<Material> lockableBlocks;

    public ConfigManager(LanlaVik plugin) {
        this.plugin = plugin;
        // Calling reload here means no getter sees an unset field. The two name strings, dbType
        // and lockableBlocks always get a value, because their reads supply defaults or a freshly
        // built set.
        reload();
    }

    /**
     * Re-reads every value from plugin.getConfig(); call plugin.reloadConfig() first.
     */
    public void reload() {
        FileConfiguration c = plugin.getConfig();
        // When the key is absent, this falls back to the sqlite type constant, which
        // DatabaseManager.create also accepts.
        dbType           = c.getString(Constants.CFG_DB_TYPE, Constants.DB_TYPE_SQLITE);
        lockName         = c.getString(Constants.CFG_NAMETAG_LOCK, "Lock");
        unlockName       = c.getString(Constants.CFG_NAMETAG_UNLOCK, "Unlock");
        consumeOnUse     = c.getBoolean(Constants.CFG_NAMETAG_CONSUME);
        reconcile        = c.getBoolean(Constants.CFG_RECONCILE_ENABLED);
        // Falls back to 100 only when the key is missing from the file.
        reconcileDelay   = c.getLong(Constants.CFG_RECONCILE_DELAY, 100L);
        floodgate        = c.getBoolean(Constants.CFG_FLOODGATE_ENABLED);
        adminAutoRemove  = c.getBoolean(Constants.CFG_ADMIN_AUTO_REMOVE);
        adminLogBypasses = c.getBoolean(Constants.CFG_ADMIN_LOG_BYPASSES);
        itemFrameWall    = c.getBoolean(Constants.CFG_PROT_IF_WALL);
        shulkerTransfer  = c.getBoolean(Constants.CFG_SHULKER_TRANSFER);
        piston           = c.getBoolean(Constants.CFG_PROT_PISTON);
        dispenser        = c.getBoolean(Constants.CFG_PROT_DISPENSER);
        explosion        = c.getBoolean(Constants.CFG_PROT_EXPLOSION);
        hopper           = c.getBoolean(Constants.CFG_PROT_HOPPER);
        spectator        = c.getBoolean(Constants.CFG_PROT_SPECTATOR);
        liquid           = c.getBoolean(Constants.CFG_PROT_LIQUID);
        lockItemFrames   = c.getBoolean(Constants.CFG_LOCK_ITEM_FRAMES);

        // The set is built apart from the field and assigned only at the end. Readers therefore
        // see either the old set or the complete new one, never a half-filled set.
        Set<Material> blocks = new HashSet<>();
        for (String name : c.getStringList(Constants.CFG_LOCKABLE_BLOCKS)) {
            // matchMaterial returns null for a name it cannot resolve, and the null check relies
            // on that. A name listed twice collapses into one entry of the set.
            Material mat = Material.matchMaterial(name);
            if (mat != null) {
                blocks.add(mat);
            } else {
                // A bad entry costs only that one material. Loading goes on, so a typo in a single
                // name leaves that block type unlockable without failing the reload.
                plugin.getLogger().warning("[LanlaVik] Unknown material in lockable-blocks: " + name);
            }
        }
        lockableBlocks = blocks;
    }

    // ─── Getters ─────────────────────────────────────────────────────────────

    public String getDbType()                { return dbType; }
    public boolean isFloodgateEnabled()      { return floodgate; }
    public boolean isReconcileEnabled()      { return reconcile; }
    public long getReconcileDelay()          { return reconcileDelay; }
    public boolean isAdminAutoRemove()       { return adminAutoRemove; }
    public boolean isAdminLogBypasses()      { return adminLogBypasses; }
    public boolean isItemFrameWallProtection() { return itemFrameWall; }
    public boolean isShulkerTransfer()       { return shulkerTransfer; }
    public boolean isPistonProtection()      { return piston; }
    public boolean isDispenserProtection()   { return dispenser; }
    public boolean isExplosionProtection()   { return explosion; }
    public boolean isHopperProtection()      { return hopper; }
    public boolean isSpectatorProtection()   { return spectator; }
    public boolean isLiquidProtection()      { return liquid; }
    public boolean isLockItemFrames()        { return lockItemFrames; }
    public String getLockName()              { return lockName; }
    public String getUnlockName()            { return unlockName; }
    public boolean isConsumeOnUse()          { return consumeOnUse; }
    /**
     * Returns the live set rather than a copy. A reference taken before a reload keeps the old
     * contents, because reload replaces the set instead of clearing it.
     */
    public Set<Material> getLockableBlocks() { return lockableBlocks; }
}
