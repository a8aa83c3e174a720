package com.lanlavik.commands;

import com.lanlavik.Constants;
import com.lanlavik.LanlaVik;
import com.lanlavik.utils.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /clreload — reloads config.yml and messages.yml. Requires {@code lanlavik.admin}.
 */
public final class LanlaVikReloadCommand implements CommandExecutor {

    private final LanlaVik plugin;

    public LanlaVikReloadCommand(LanlaVik plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                             String label, String[] args) {
        MessageUtil msg = plugin.getMessageUtil();
        // Checked before anything is re-read, so a refused sender changes nothing. Returning true
        // stops Bukkit from also printing the usage line.
        if (!sender.hasPermission(Constants.PERM_ADMIN)) {
            msg.send(sender, "no-permission");
            return true;
        }
        // The database settings are not re-applied; they take effect on the next restart.
        plugin.reloadConfig();
        plugin.getConfigManager().reload();
        msg.reload();
        msg.send(sender, "reloaded");
        return true;
    }
}
