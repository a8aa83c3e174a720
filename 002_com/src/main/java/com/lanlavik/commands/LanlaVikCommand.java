/*
 * Serves /lanlavik: onCommand lower-cases the first argument and dispatches it to info, reload or
 * help, while onTabComplete offers the same subcommand names. The LockManager is fetched once in
 * the constructor, so the plugin must create it before building this object. reload refreshes that
 * same instance's keywords after rereading the config file.
 */
package com.lanlavik.commands;

import com.lanlavik.LanlaVikPlugin;
import com.lanlavik.LockManager;
import com.lanlavik.util.Messages;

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
 * Handles /lanlavik and its tab completion. Unknown subcommands print help rather than returning
 * false, so Bukkit's usage message is never shown.
 */
public final class LanlaVikCommand implements CommandExecutor, TabCompleter {

    /**
     * This list only drives tab completion; onCommand matches names in its own switch, so a new
     * subcommand has to be added in both places.
     */
    private static final List<String> SUBS = Arrays.asList("info", "reload", "help");

    private final LanlaVikPlugin plugin;
    private final LockManager lockManager;

    public LanlaVikCommand(LanlaVikPlugin plugin) {
        this.plugin = plugin;
        this.lockManager = plugin.lockManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Locale.ROOT keeps the lower-casing of typed input such as "INFO" independent of the
        // server's default locale.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "info" -> {
                return doInfo(sender);
            }
            case "reload" -> {
                return doReload(sender);
            }
            case "help" -> {
                sendHelp(sender);
                return true;
            }
            default -> {
                sendHelp(sender);
                return true;
            }
        }
    }

    private boolean doInfo(CommandSender sender) {
        // Only a player has a line of sight, so senders such as the console get a plain text
        // reply.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command is for players only.");
            return true;
        }
        // The search goes at most 8 blocks along the player's line of sight, and the result is
        // null when no block lies in that range.
        Block target = player.getTargetBlockExact(8);
        if (target == null || !lockManager.isChest(target)) {
            Messages.send(plugin, player, "not-looking-at-chest");
            return true;
        }
        // findLockSign searches both halves, so looking at either half of a double chest reports a
        // lock sign placed on the other half.
        Sign sign = lockManager.findLockSign(target);
        if (sign == null) {
            Messages.send(plugin, player, "info-unlocked");
            return true;
        }
        Messages.send(plugin, player, "info-header");
        String owner = lockManager.getOwner(sign);
        Set<String> trusted = lockManager.getTrusted(sign);
        // Map.of rejects null values, which is why "?" stands in when the owner line is blank.
        Messages.send(plugin, player, "info-owner", Map.of("owner", owner != null ? owner : "?"));
        // The trusted names come from a HashSet, so the order they are listed in is not fixed.
        Messages.send(plugin, player, "info-trusted", Map.of(
            "trusted", trusted.isEmpty() ? "(none)" : String.join(", ", trusted)
        ));
        return true;
    }

    /**
     * Only this subcommand needs lanlavik.admin; info is open to every player.
     */
    private boolean doReload(CommandSender sender) {
        if (!sender.hasPermission("lanlavik.admin")) {
            Messages.send(plugin, sender, "no-permission");
            return true;
        }
        // The config must be reread before reloadKeywords runs; otherwise the keywords would come
        // from the old in-memory config.
        plugin.reloadConfig();
        lockManager.reloadKeywords();
        Messages.send(plugin, sender, "reloaded");
        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(Messages.color("&6LanlaVik commands:"));
        sender.sendMessage(Messages.color("&e/lanlavik info &7- info about the chest you are looking at"));
        sender.sendMessage(Messages.color("&e/lanlavik reload &7- reload config (admin)"));
        sender.sendMessage(Messages.color("&7Place a sign on a chest with &f[Lock]&7 on line 1 to lock it."));
        sender.sendMessage(Messages.color("&7Line 2 is the owner. Lines 3 and 4 are trusted users."));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed, and the typed prefix is lower-cased first, so "Re"
        // suggests reload.
        if (args.length == 1) {
            List<String> out = new ArrayList<>();
            String prefix = args[0].toLowerCase(Locale.ROOT);
            for (String s : SUBS) if (s.startsWith(prefix)) out.add(s);
            return out;
        }
        // An empty list means no suggestions are offered for the second and later arguments.
        return List.of();
    }
}
