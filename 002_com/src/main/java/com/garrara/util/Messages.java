/*
 * Builds player-facing text from the messages section of the config. get looks up messages.<key>.
 * send fills %name% placeholders, prepends messages.prefix and translates & color codes before
 * sending. A missing or empty message makes send do nothing.
 */
package com.garrara.util;

import com.garrara.GarraRaPlugin;

import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/** Tiny helper for sending config-driven, color-translated messages to players. */
public final class Messages {

    private Messages() {}

    public static String color(String s) {
        if (s == null) return "";
        return ChatColor.translateAlternateColorCodes('&', s);
    }

    public static String get(GarraRaPlugin plugin, String key) {
        String raw = plugin.getConfig().getString("messages." + key);
        return raw == null ? "" : raw;
    }

    public static void send(GarraRaPlugin plugin, CommandSender to, String key) {
        send(plugin, to, key, Map.of());
    }

    public static void send(GarraRaPlugin plugin, CommandSender to, String key, Map<String, String> replacements) {
        String raw = get(plugin, key);
        if (raw == null || raw.isEmpty()) return;
        String prefix = plugin.getConfig().getString("messages.prefix", "");
        for (Map.Entry<String, String> e : replacements.entrySet()) {
            // Each map key is wrapped in percent signs, so the entry owner -> abc turns every
            // "%owner%" in the text into "abc".
            raw = raw.replace("%" + e.getKey() + "%", e.getValue());
        }
        to.sendMessage(color(prefix + raw));
    }
}
