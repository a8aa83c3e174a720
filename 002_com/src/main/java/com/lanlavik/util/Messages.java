/*
 * Builds a chat line from the messages section of the config. It looks up the text for a key,
 * swaps %name% placeholders, prepends the configured prefix and converts '&' color codes before
 * sending.
 */
package com.lanlavik.util;

import com.lanlavik.LanlaVikPlugin;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/** Small utility for sending plain, colored messages from the messages config. */
public final class Messages {

    private Messages() {}

    public static String color(String s) {
        if (s == null) return "";
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    public static String get(LanlaVikPlugin plugin, String key) {
        String raw = plugin.getConfig().getString("messages." + key);
        return raw == null ? "" : raw;
    }

    public static void send(LanlaVikPlugin plugin, CommandSender to, String key) {
        send(plugin, to, key, Map.of());
    }

    public static void send(LanlaVikPlugin plugin, CommandSender to, String key, Map<String, String> replacements) {
        String raw = get(plugin, key);
        // An unset or empty message sends nothing, so clearing a key silences it.
        if (raw == null || raw.isEmpty()) return;
        String prefix = plugin.getConfig().getString("messages.prefix", "");
        for (var e : replacements.entrySet()) {
            // For example, the entry "count" to "3" turns "%count%" into "3".
            raw = raw.replace("%" + e.getKey() + "%", e.getValue());
        }
        to.sendMessage(color(prefix + raw));
    }
}
