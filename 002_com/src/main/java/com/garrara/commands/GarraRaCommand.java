/*
 * Serves the /garrara command and its tab completion. onCommand lowercases the first argument and
 * sends it to the info, reload or help handler. No argument, or an unknown one, shows the help
 * text. The info path finds the chest the player is looking at, asks LockManager for its lock
 * sign, and reports the owner and trusted names through config-driven Messages keys. Reload
 * re-reads the plugin config before calling LockManager.reloadKeywords. Every branch returns true,
 * so Bukkit never prints the command's usage string.
 */
package com.garrara.commands;

import com.garrara.LockManager;
import com.garrara.GarraRaPlugin;
import com.garrara.util.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /garrara; the first argument picks the subcommand, compared case-insensitively,
 * and anything unknown falls back to the help text.
 */
public final class GarraRaCommand implements CommandExecutor, TabCompleter {

    private final GarraRaPlugin plugin;
    private final LockManager lockManager;

    public GarraRaCommand(GarraRaPlugin plugin) {
        this.plugin = plugin;
        this.lockManager = plugin.lockManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        // Locale.ROOT keeps the lowercasing independent of the server locale, so "INFO" still
        // matches "info" under locales with special casing rules.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "info":
                return doInfo(sender);
            case "reload":
                return doReload(sender);
            case "help":
            default:
                sendHelp(sender);
                return true;
        }
    }

    private boolean doInfo(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command is for players only.");
            return true;
        }
        // Ray traces up to 8 blocks. A null result means no block was hit in range, and it gets
        // the same reply as a block that is not a chest.
        Block target = player.getTargetBlockExact(8);
        if (target == null || !lockManager.isChest(target)) {
            Messages.send(plugin, player, "not-looking-at-chest");
            return true;
        }
        Sign sign = lockManager.findLockSign(target);
        if (sign == null) {
            Messages.send(plugin, player, "info-unlocked");
            return true;
        }
        Messages.send(plugin, player, "info-header");
        String owner = lockManager.getOwner(sign);
        Set<String> trusted = lockManager.getTrusted(sign);
        // Map.of rejects null values, so a missing owner becomes "?" before the replacement map is
        // built.
        Messages.send(plugin, player, "info-owner", Map.of("owner", owner != null ? owner : "?"));
        Messages.send(plugin, player, "info-trusted", Map.of(
                "trusted", trusted.isEmpty() ? "(none)" : String.join(", ", trusted)
        ));
        return true;
    }

    private boolean doReload(CommandSender sender) {
        if (!sender.hasPermission("garrara.admin")) {
            Messages.send(plugin, sender, "no-permission");
            return true;
        }
        plugin.reloadConfig();
        lockManager.reloadKeywords();
        Messages.send(plugin, sender, "reloaded");
        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(Messages.color("&6GarraRa commands:"));
        sender.sendMessage(Messages.color("&e/garrara info &7- info about the chest you are looking at"));
        sender.sendMessage(Messages.color("&e/garrara reload &7- reload config (admin)"));
        sender.sendMessage(Messages.color("&7Place a sign on a chest with &f[Lock]&7 on line 1 to lock it."));
        sender.sendMessage(Messages.color("&7Line 2 is the owner. Lines 3 and 4 are trusted users."));
    }

    private static final List<String> SUBS = Arrays.asList("info", "reload", "help");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> out = new ArrayList<>();
            // Lowercasing the typed prefix makes matching case-insensitive: "RE" becomes "re" and
            // yields only "reload", while an empty argument yields all three subcommands.
            String prefix = args[0].toLowerCase(Locale.ROOT);
            for (String s : SUBS) {
                if (s.startsWith(prefix)) out.add(s);
            }
            return out;
        }
        // Only the first argument has completions, so later positions get an empty immutable list.
        return List.of();
    }
}
