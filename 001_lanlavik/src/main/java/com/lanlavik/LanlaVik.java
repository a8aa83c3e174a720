package com.lanlavik;

import com.lanlavik.commands.LanlaVikInfoCommand;
import com.lanlavik.commands.LanlaVikReloadCommand;
import com.lanlavik.commands.UnlockAllCommand;
import com.lanlavik.config.ConfigManager;
import com.lanlavik.database.DatabaseManager;
import com.lanlavik.listeners.BlockBreakListener;
import com.lanlavik.listeners.BlockPistonListener;
import com.lanlavik.listeners.BlockPlaceListener;
import com.lanlavik.listeners.DispenserListener;
import com.lanlavik.listeners.ExplosionListener;
import com.lanlavik.listeners.HopperListener;
import com.lanlavik.listeners.InventoryListener;
import com.lanlavik.listeners.ItemFrameListener;
import com.lanlavik.listeners.LiquidFlowListener;
import com.lanlavik.listeners.PlayerInteractListener;
import com.lanlavik.models.LockData;
import com.lanlavik.utils.ChestUtil;
import com.lanlavik.utils.FloodgateUtil;
import com.lanlavik.utils.LockUtil;
import com.lanlavik.utils.MessageUtil;
import com.lanlavik.utils.ReconcileTask;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Logger;

import org.bukkit.Chunk;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point; it also listens for chunk loads itself so it can reconcile newly loaded
 * chunks against the cached lock list.
 */
public final class LanlaVik extends JavaPlugin implements Listener {

    private ConfigManager configManager;
    private DatabaseManager databaseManager;
    private LockUtil lockUtil;
    private MessageUtil messageUtil;
    private ReconcileTask reconcileTask;

    // Used by chunk-load reconcile (populated once the DB fetch completes)
    private volatile List<LockData> cachedAllLocks = null;

    @Override
    public void onEnable() {
        Logger log = getLogger();

        // ── 1. Config ────────────────────────────────────────────────────────
        saveDefaultConfig();                            // copies config.yml on first run

        // Copy messages.yml if it doesn't exist yet (saveDefaultConfig only covers config.yml)
        File messagesFile = new File(getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            saveResource("messages.yml", false);
        }

        configManager = new ConfigManager(this);

        // ── 2. Database ──────────────────────────────────────────────────────
        databaseManager = DatabaseManager.create(this, configManager.getDbType(), configManager);

        // ── 3. Utilities ─────────────────────────────────────────────────────
        lockUtil    = new LockUtil(this);
        messageUtil = new MessageUtil(this);
        // Touching the class forces its static setup to run now, during enable, rather than on
        // first use.
        ChestUtil.class.getName(); // ensure class is loaded
        // Initialised before the listeners and the startup log, because the log line queries
        // whether Floodgate is present.
        FloodgateUtil.init(log, configManager.isFloodgateEnabled());

        // ── 4. Listeners ─────────────────────────────────────────────────────
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new PlayerInteractListener(this), this);
        pm.registerEvents(new BlockBreakListener(this), this);
        pm.registerEvents(new ExplosionListener(this), this);
        pm.registerEvents(new HopperListener(this), this);
        pm.registerEvents(new ItemFrameListener(this), this);
        pm.registerEvents(new BlockPlaceListener(this), this);
        pm.registerEvents(new BlockPistonListener(this), this);
        pm.registerEvents(new LiquidFlowListener(this), this);
        pm.registerEvents(new InventoryListener(this), this);
        pm.registerEvents(new DispenserListener(this), this);
        // The plugin registers itself so that onChunkLoad receives events.
        pm.registerEvents(this, this);  // self-registration for ChunkLoadEvent

        // ── 5. Commands ──────────────────────────────────────────────────────
        registerCommand("unlockall",  new UnlockAllCommand(this));
        registerCommand("clinfo",     new LanlaVikInfoCommand(this));
        registerCommand("clreload",   new LanlaVikReloadCommand(this));

        // ── 6. Reconciliation on server start ────────────────────────────────
        // After the configured delay, load all locks from the DB, cache them
        // and reconcile the blocks against them.
        reconcileTask = new ReconcileTask(this, databaseManager, lockUtil);
        // Reconcile only runs when enabled, so with it off cachedAllLocks stays null and
        // chunk-load reconcile never does anything.
        if (configManager.isReconcileEnabled()) {
            getServer().getScheduler().runTaskLater(this,
                    () -> databaseManager.getAllLocks(locks -> {
                        // The cache is set before the full reconcile runs, so chunks loading from
                        // this point on are checked against the same list.
                        cachedAllLocks = locks;
                        reconcileTask.run();
                    }),
                    configManager.getReconcileDelay());
        }

        log.info("[LanlaVik] Plugin enabled successfully. Database: "
                + configManager.getDbType().toUpperCase()
                + ". Floodgate: " + (FloodgateUtil.isFloodgatePresent() ? "yes" : "no") + ".");
    }

    @Override
    public void onDisable() {
        // The null check covers an enable that failed before the database was created.
        if (databaseManager != null) {
            databaseManager.close();
        }
        getLogger().info("[LanlaVik] Plugin disabled. Database connection closed.");
    }

    // ─── Reconcile on chunk load ──────────────────────────────────────────────

    /**
     * When a chunk loads, reconcile its blocks against the cached DB lock list.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onChunkLoad(ChunkLoadEvent event) {
        // Read the volatile field once so the whole task sees one list, even if the cache is
        // swapped while it waits.
        List<LockData> locks = cachedAllLocks;
        if (locks == null) return; // DB not yet loaded

        // Removed rows are dropped from the cache (forgetLocks); locks added later are not in it,
        // so their tags are saved again, which rewrites the same row.
        Chunk chunk = event.getChunk();
        // Small delay so the chunk is fully settled before we scan blocks
        getServer().getScheduler().runTaskLater(this,
                () -> reconcileTask.reconcileChunk(chunk, locks), 5L);
    }

    /**
     * Drops removed rows from the cached list, so chunk-load reconcile does not lock them again.
     */
    public void forgetLocks(Predicate<LockData> removed) {
        List<LockData> locks = cachedAllLocks;
        if (locks != null) cachedAllLocks = locks.stream().filter(removed.negate()).toList();
    }

    // ─── Getters ─────────────────────────────────────────────────────────────

    public ConfigManager getConfigManager()   { return configManager; }
    public DatabaseManager getDatabaseManager() { return databaseManager; }
    public LockUtil getLockUtil()             { return lockUtil; }
    public MessageUtil getMessageUtil()       { return messageUtil; }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private void registerCommand(String name, CommandExecutor executor) {
        // getCommand returns null when plugin.yml does not declare the name; that only logs a
        // warning, so enabling still goes on.
        PluginCommand cmd = getCommand(name);
        if (cmd != null) {
            cmd.setExecutor(executor);
        } else {
            getLogger().warning("[LanlaVik] Command not found in plugin.yml: " + name);
        }
    }
}
