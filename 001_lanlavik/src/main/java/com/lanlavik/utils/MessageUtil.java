package com.lanlavik.utils;

import com.lanlavik.LanlaVik;

import java.io.File;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Sends the texts of messages.yml, with the optional prefix, {@code {key}} placeholders and
 * {@code &} colour codes. A key missing from the file sends nothing.
 */
public final class MessageUtil {

    private final LanlaVik plugin;
    private YamlConfiguration messages;

    public MessageUtil(LanlaVik plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Re-reads messages.yml from the data folder.
     */
    public void reload() {
        // A missing or unreadable file yields an empty configuration, so every send then sends
        // nothing.
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Map.of());
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        String text = messages.getString(key);
        if (text == null) return;
        for (Map.Entry<String, String> e : placeholders.entrySet()) {
            // Applied before colour translation, so an & inside a value also becomes a colour
            // code. For example, "{player}" with "Steve" gives "Steve".
            text = text.replace("{" + e.getKey() + "}", e.getValue());
        }
        // The prefix defaults to "" when absent and gets the same & translation as the text.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                messages.getString("prefix", "") + text));
    }
}
