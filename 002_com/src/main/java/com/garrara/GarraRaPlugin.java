/*
 * Starts the plugin by preparing its data-folder files and building one LockManager that loads
 * lock keywords from the config. It then records whether a permissions plugin is installed and
 * registers four listeners plus the garrara command. The config is saved and the manager built
 * before any listener is created, since each listener receives only this plugin.
 */
package com.garrara;

import com.garrara.commands.GarraRaCommand;
import com.garrara.listeners.ChestProtectionListener;
import com.garrara.listeners.HopperListener;
import com.garrara.listeners.RedstoneListener;
import com.garrara.listeners.SignListener;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * GarraRa entry point. Owns the singleton-style {@link LockManager}
 * plus event registrations and the command executor. All heavy logic lives in
 * {@link LockManager} and the listener classes — this class only wires things
 * together.
 */
public final class GarraRaPlugin extends JavaPlugin {

    private LockManager lockManager;
    private boolean vaultPresent;

    @Override
    public void onEnable() {
        // Writes the bundled config only when none exists, so reloadKeywords reads either the
        // server's file or the defaults.
        saveDefaultConfig();
        saveLicenseFile();
        this.lockManager = new LockManager(this);
        lockManager.reloadKeywords();
        // The flag is only logged here and exposed through isVaultPresent().
        this.vaultPresent = Bukkit.getPluginManager().getPlugin("Vault") != null;
        if (vaultPresent) {
            getLogger().info("Vault detected. Permission checks will route through the active permissions provider.");
        } else {
            getLogger().info("Vault not found. Falling back to Bukkit permission checks.");
        }

        PluginManager pm = Bukkit.getPluginManager();
        pm.registerEvents(new SignListener(this), this);
        pm.registerEvents(new ChestProtectionListener(this), this);
        pm.registerEvents(new HopperListener(this), this);
        pm.registerEvents(new RedstoneListener(this), this);

        GarraRaCommand cmd = new GarraRaCommand(this);
        // getCommand returns null when the command is not declared in plugin.yml, so the executor
        // is set only if it is declared.
        if (getCommand("garrara") != null) {
            getCommand("garrara").setExecutor(cmd);
            getCommand("garrara").setTabCompleter(cmd);
        }
        getLogger().info("GarraRa enabled.");
        getLogger().info("Copyright (c) 2026 Example Author. All Rights Reserved. See LICENSE.txt.");
    }

    @Override
    public void onDisable() {
        getLogger().info("GarraRa disabled.");
    }

    private void saveLicenseFile() {
        File target = new File(getDataFolder(), "LICENSE.txt");
        if (target.exists()) return;
        if (!getDataFolder().exists() && !getDataFolder().mkdirs()) {
            getLogger().warning("Could not create data folder for LICENSE.txt.");
            return;
        }
        try {
            // Passing false keeps any existing file. saveResource throws IllegalArgumentException
            // when the jar lacks the resource; that is logged rather than stopping startup.
            saveResource("LICENSE.txt", false);
        } catch (IllegalArgumentException ex) {
            getLogger().warning("LICENSE.txt resource missing from jar: " + ex.getMessage());
        }
    }

    public LockManager lockManager() {
        return lockManager;
    }

    public boolean isVaultPresent() {
        return vaultPresent;
    }
}
