/*
 * Sets the plugin up on enable: it writes the default config if none exists, builds one
 * LockManager and loads its keywords from that config, records whether a plugin named Vault is
 * loaded, registers four event listeners and binds the lanlavik command. The listeners and the
 * command are handed this instance, and they reach the shared LockManager through lockManager().
 */
package com.lanlavik;

import com.lanlavik.commands.LanlaVikCommand;
import com.lanlavik.listeners.ChestProtectionListener;
import com.lanlavik.listeners.HopperListener;
import com.lanlavik.listeners.RedstoneListener;
import com.lanlavik.listeners.SignListener;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class LanlaVikPlugin extends JavaPlugin {

    private LockManager lockManager;
    private boolean vaultPresent;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        // The manager has to exist before the listeners and the command below are built, because
        // LanlaVikCommand stores plugin.lockManager() in its constructor and would otherwise hold
        // null.
        lockManager = new LockManager(this);
        lockManager.reloadKeywords();

        vaultPresent = Bukkit.getPluginManager().getPlugin("Vault") != null;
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

        LanlaVikCommand cmd = new LanlaVikCommand(this);
        // getCommand returns null when plugin.yml does not declare the command, and this guard
        // stops the calls below from throwing in that case.
        if (getCommand("lanlavik") != null) {
            getCommand("lanlavik").setExecutor(cmd);
            getCommand("lanlavik").setTabCompleter(cmd);
        }

        getLogger().info("LanlaVik enabled.");
    }

    @Override
    public void onDisable() {
        getLogger().info("LanlaVik disabled.");
    }

    public LockManager lockManager() {
        return lockManager;
    }

    public boolean isVaultPresent() {
        return vaultPresent;
    }
}
