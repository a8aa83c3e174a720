/*
 * Holds the fixed strings the plugin shares: key names for persistent data on blocks and items,
 * permission nodes, dotted paths into config.yml, the lock table name, database type names and a
 * channel name. The class only stores values, and callers pass these strings to the Bukkit and
 * configuration APIs.
 */
package com.lanlavik;

/**
 * Central constants for PDC keys, config paths, permissions,
 * and other fixed strings used across the plugin.
 */
public final class Constants {

    /**
     * The private constructor means the class cannot be instantiated, so all members are reached
     * statically.
     */
    private Constants() {}

    // ─── PersistentDataContainer keys (LanlaVik namespace) ──────────────────

    public static final String PDC_OWNER_UUID   = "owner_uuid";
    public static final String PDC_OWNER_NAME   = "owner_name";
    public static final String PDC_LOCKED_AT    = "locked_at";

    /**
     * Key name for the player who placed a hopper.
     */
    public static final String PDC_HOPPER_PLACER      = "hopper_placer";

    /**
     * Key names for owner data kept on an item rather than on a placed block.
     */
    public static final String PDC_ITEM_OWNER_UUID    = "item_owner_uuid";
    public static final String PDC_ITEM_OWNER_NAME    = "item_owner_name";

    // ─── Permissions ─────────────────────────────────────────────────────────

    public static final String PERM_ADMIN = "lanlavik.admin";
    public static final String PERM_USE   = "lanlavik.use";

    // ─── Config keys ─────────────────────────────────────────────────────────

    public static final String CFG_DB_TYPE           = "database.type";
    public static final String CFG_DB_SQLITE_FILE    = "database.sqlite.file";
    public static final String CFG_DB_MYSQL_HOST     = "database.mysql.host";
    public static final String CFG_DB_MYSQL_PORT     = "database.mysql.port";
    public static final String CFG_DB_MYSQL_DATABASE = "database.mysql.database";
    public static final String CFG_DB_MYSQL_USERNAME = "database.mysql.username";
    public static final String CFG_DB_MYSQL_PASSWORD = "database.mysql.password";
    public static final String CFG_DB_MYSQL_POOL_SIZE    = "database.mysql.pool-size";
    public static final String CFG_DB_MYSQL_CONN_TIMEOUT = "database.mysql.connection-timeout";
    public static final String CFG_DB_MYSQL_IDLE_TIMEOUT = "database.mysql.idle-timeout";
    public static final String CFG_DB_MYSQL_MAX_LIFETIME = "database.mysql.max-lifetime";
    public static final String CFG_DB_MYSQL_USE_SSL      = "database.mysql.use-ssl";

    /**
     * Paths for the lockable block setting and the item frame locking toggle.
     */
    public static final String CFG_LOCKABLE_BLOCKS   = "lockable-blocks";
    public static final String CFG_LOCK_ITEM_FRAMES  = "lock-item-frames";

    /**
     * Paths for the name tag names that lock and unlock, and whether the tag is used up.
     */
    public static final String CFG_NAMETAG_LOCK   = "nametag.lock-name";
    public static final String CFG_NAMETAG_UNLOCK = "nametag.unlock-name";
    public static final String CFG_NAMETAG_CONSUME = "nametag.consume-on-use";

    /**
     * There is one toggle path per kind of protection, all under the protection section.
     */
    public static final String CFG_PROT_EXPLOSION      = "protection.explosion-protection";
    public static final String CFG_PROT_HOPPER         = "protection.hopper-protection";
    public static final String CFG_PROT_PISTON         = "protection.piston-protection";
    public static final String CFG_PROT_LIQUID         = "protection.liquid-protection";
    public static final String CFG_PROT_DISPENSER      = "protection.dispenser-liquid-protection";
    public static final String CFG_PROT_IF_WALL        = "protection.item-frame-wall-protection";
    public static final String CFG_PROT_SPECTATOR      = "protection.spectator-protection";

    public static final String CFG_SHULKER_TRANSFER    = "shulker-box.transfer-lock-to-item";

    /**
     * The delay is in server ticks and goes straight to runTaskLater before the start-up
     * reconcile, so 20 means about one second at 20 ticks per second.
     */
    public static final String CFG_RECONCILE_ENABLED   = "reconcile.enabled";
    public static final String CFG_RECONCILE_DELAY     = "reconcile.delay-ticks";

    public static final String CFG_ADMIN_AUTO_REMOVE   = "admin.auto-remove-lock-on-admin-break";
    public static final String CFG_ADMIN_LOG_BYPASSES  = "admin.log-bypasses";

    public static final String CFG_FLOODGATE_ENABLED   = "floodgate.enabled";

    public static final String CFG_DEBUG               = "debug.enabled";

    // ─── Misc ─────────────────────────────────────────────────────────────────

    public static final String DB_TABLE        = "lanlavik_locks";
    public static final String DB_TYPE_SQLITE  = "sqlite";
    public static final String DB_TYPE_MYSQL   = "mysql";

    /**
     * The channel name uses the namespace:name form that Bukkit plugin messaging requires.
     */
    public static final String CHANNEL = "lanlavik:sync";
}
