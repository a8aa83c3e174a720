/*
 * Keeps locks in one table, keyed by world and block coordinates, behind a single HikariCP pool.
 * create chooses the MySQL or SQLite settings and makes sure the table exists. Every query method
 * wraps its SQL in a Query lambda and passes it to async. async borrows a connection on a
 * scheduler async task, then posts the result or the SQLException back to the main thread with
 * runTask. The two remove methods first drop matching entries from the plugin's in-memory locks
 * through forgetLocks, and only then queue the DELETE, so lock checks change at once while the row
 * goes later. After close, getConnection fails, and each later query only logs that failure.
 */
package com.lanlavik.database;

import com.lanlavik.Constants;
import com.lanlavik.LanlaVik;
import com.lanlavik.config.ConfigManager;
import com.lanlavik.models.LockData;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stores locks in SQLite or MySQL/MariaDB through one HikariCP pool. Queries run asynchronously;
 * callbacks (which may be null) run on the main thread.
 */
public final class DatabaseManager {

    /**
     * The column order here fixes both the parameter order in saveLock and the column indexes 1 to
     * 7 read in getAllLocks. Any change must be matched in both places.
     */
    private static final String COLUMNS = "owner_uuid, owner_name, world, x, y, z, locked_at";

    private final LanlaVik plugin;
    /**
     * A single pool is shared by every async task, so connections are borrowed per query and never
     * held between calls.
     */
    private final HikariDataSource ds;

    /**
     * The constructor is private, so create is the only way to get an instance, and create always
     * attempts table creation first.
     */
    private DatabaseManager(LanlaVik plugin, HikariDataSource ds) {
        this.plugin = plugin;
        this.ds     = ds;
    }

    /**
     * Opens the pool for {@code type} (unknown types fall back to sqlite) and creates the table.
     */
    public static DatabaseManager create(LanlaVik plugin, String type, ConfigManager config) {
        FileConfiguration c = plugin.getConfig();
        HikariConfig hc = new HikariConfig();
        // The comparison ignores case, so "MySQL" and "mysql" both choose this branch; every other
        // value goes to the SQLite branch.
        if (Constants.DB_TYPE_MYSQL.equalsIgnoreCase(type)) {
            hc.setJdbcUrl("jdbc:mysql://" + c.getString(Constants.CFG_DB_MYSQL_HOST)
                    + ":" + c.getInt(Constants.CFG_DB_MYSQL_PORT)
                    + "/" + c.getString(Constants.CFG_DB_MYSQL_DATABASE)
                    + "?useSSL=" + c.getBoolean(Constants.CFG_DB_MYSQL_USE_SSL));
            hc.setUsername(c.getString(Constants.CFG_DB_MYSQL_USERNAME));
            hc.setPassword(c.getString(Constants.CFG_DB_MYSQL_PASSWORD));
            hc.setMaximumPoolSize(c.getInt(Constants.CFG_DB_MYSQL_POOL_SIZE));
            hc.setConnectionTimeout(c.getLong(Constants.CFG_DB_MYSQL_CONN_TIMEOUT));
            hc.setIdleTimeout(c.getLong(Constants.CFG_DB_MYSQL_IDLE_TIMEOUT));
            hc.setMaxLifetime(c.getLong(Constants.CFG_DB_MYSQL_MAX_LIFETIME));
        } else {
            // A known sqlite type passes without a warning; any other string still ends up as
            // SQLite.
            if (!Constants.DB_TYPE_SQLITE.equalsIgnoreCase(type)) {
                plugin.getLogger().warning("[LanlaVik] Unknown database type '" + type + "', using sqlite.");
            }
            // Creating the data folder first lets the SQLite driver create the database file on
            // first start. If the folder already exists, the result is simply ignored.
            plugin.getDataFolder().mkdirs();
            File file = new File(plugin.getDataFolder(), c.getString(Constants.CFG_DB_SQLITE_FILE, "lanlavik.db"));
            hc.setJdbcUrl("jdbc:sqlite:" + file.getAbsolutePath());
            // With one pooled connection, concurrent async tasks wait for it in turn rather than
            // opening the same SQLite file at the same time.
            hc.setMaximumPoolSize(1);
        }

        DatabaseManager db = new DatabaseManager(plugin, new HikariDataSource(hc));
        try (Connection con = db.ds.getConnection()) {
            // The key (world, x, y, z) allows one row per block, which is what lets saveLock's
            // REPLACE overwrite a block's earlier row. IF NOT EXISTS makes this statement harmless
            // on every start.
            update(con, "CREATE TABLE IF NOT EXISTS " + Constants.DB_TABLE + " (owner_uuid VARCHAR(36),"
                    + " owner_name VARCHAR(64), world VARCHAR(64), x INT, y INT, z INT, locked_at BIGINT,"
                    + " PRIMARY KEY (world, x, y, z))");
        } catch (SQLException e) {
            // A failed CREATE is only logged and the manager is still returned. Queries made later
            // then fail inside async and are logged there.
            plugin.getLogger().severe("[LanlaVik] Could not create table: " + e.getMessage());
        }
        return db;
    }

    // ─── Queries ─────────────────────────────────────────────────────────────

    public void saveLock(LockData d, Runnable onSuccess, Consumer<? super Exception> onError) {
        // REPLACE INTO swaps out any row with the same world and coordinates, so saving a block
        // again updates its owner and time instead of hitting the key. The row count from update
        // is discarded by the n -> onSuccess.run() wrapper.
        async(con -> update(con, "REPLACE INTO " + Constants.DB_TABLE + " (" + COLUMNS
                        + ") VALUES (?, ?, ?, ?, ?, ?, ?)",
                        d.getOwnerUUID().toString(), d.getOwnerName(), d.getBlockWorld(),
                        d.getX(), d.getY(), d.getZ(), d.getTimestamp()),
                onSuccess == null ? null : n -> onSuccess.run(), onError);
    }

    public void removeLock(String world, int x, int y, int z, Runnable onDone) {
        // Memory is cleared before the DELETE is even queued, so an isLocked check made right
        // after this call already reports the block as unlocked.
        plugin.forgetLocks(d -> d.getBlockWorld().equals(world) && d.getX() == x && d.getY() == y && d.getZ() == z);
        // No error callback is passed, so a failed delete shows up only in the log.
        async(con -> update(con, "DELETE FROM " + Constants.DB_TABLE
                        + " WHERE world = ? AND x = ? AND y = ? AND z = ?", world, x, y, z),
                onDone == null ? null : n -> onDone.run(), null);
    }

    /**
     * Calls back with the number of rows deleted.
     */
    public void removeAllLocksByUUID(UUID owner, Consumer<Integer> onDone) {
        // The count passed to onDone is executeUpdate's row count. If an owner has two rows,
        // onDone receives 2, which is the number the /unlockall message reports.
        plugin.forgetLocks(d -> d.getOwnerUUID().equals(owner));
        async(con -> update(con, "DELETE FROM " + Constants.DB_TABLE + " WHERE owner_uuid = ?",
                owner.toString()), onDone, null);
    }

    public void getAllLocks(Consumer<List<LockData>> onDone) {
        async(con -> {
            List<LockData> locks = new ArrayList<>();
            try (PreparedStatement ps = con.prepareStatement(
                         "SELECT " + COLUMNS + " FROM " + Constants.DB_TABLE);
                 ResultSet rs = ps.executeQuery()) {
                // Columns are read by position in COLUMNS order: 1 is the owner UUID text, 3 is
                // the world and 7 is locked_at.
                while (rs.next()) {
                    locks.add(new LockData(UUID.fromString(rs.getString(1)), rs.getString(2),
                            rs.getString(3), rs.getInt(4), rs.getInt(5), rs.getInt(6), rs.getLong(7)));
                }
            }
            // An empty table gives an empty list, never null, so callers can index or stream it
            // without a check.
            return locks;
        }, onDone, null);
    }

    public void close() {
        // Every later getConnection throws, so queries issued after close only log "Database
        // error".
        ds.close();
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private interface Query<T> {
        /**
         * This is a local functional type because the java.util.function interfaces cannot throw
         * the checked SQLException that every query body may raise.
         */
        T run(Connection con) throws SQLException;
    }

    /**
     * Runs {@code query} off the main thread, then hands its result or failure to the callbacks
     * on the main thread. Failures are always logged.
     */
    private <T> void async(Query<T> query, Consumer<? super T> onDone, Consumer<? super Exception> onError) {
        BukkitScheduler scheduler = plugin.getServer().getScheduler();
        // The connection is borrowed and returned by try-with-resources on the async thread. Only
        // the callbacks move back to the main thread, where touching Bukkit state is allowed.
        scheduler.runTaskAsynchronously(plugin, () -> {
            try (Connection con = ds.getConnection()) {
                T result = query.run(con);
                // A null onDone schedules nothing; the query still runs, and its result is
                // dropped.
                if (onDone != null) scheduler.runTask(plugin, () -> onDone.accept(result));
            } catch (SQLException e) {
                // The log line is written whether or not onError is given, so a caller's error
                // handler adds to the log entry rather than replacing it.
                plugin.getLogger().severe("[LanlaVik] Database error: " + e.getMessage());
                if (onError != null) scheduler.runTask(plugin, () -> onError.accept(e));
            }
        });
    }

    private static int update(Connection con, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            // JDBC parameter indexes start at 1, hence i + 1. For example, removeLock's world, x,
            // y and z bind to indexes 1 to 4.
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            return ps.executeUpdate();
        }
    }
}
