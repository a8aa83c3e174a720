/*
 * Gives every test a fresh server in a JUnit temp folder, with an optional config.yml built from
 * the jar's default config plus overrides. It loads the plug-in through the test class loader,
 * enables it and adds the players Steve and Alex. load must run before enable, and start runs
 * both. Helpers that touch the database call settle, so queued scheduler tasks and their
 * main-thread callbacks have run before they return. stop disables the server after each test
 * unless the test already cleared the server field.
 */
package com.lanlavik;

import com.lanlavik.models.LockData;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs LanlaVik on the stand-in server as a server loads it: from plugin.yml, enabled, then ticked. */
abstract class PluginTestBase {

    /**
     * A new directory for each test means every server starts with no config, messages or database
     * file.
     */
    @TempDir
    Path root;
    Server server;
    LanlaVik plugin;
    World world;
    Player steve, alex;

    /** Loads the plug-in; config paths and values given in pairs are written to its config.yml first. */
    void load(Object... settings) throws Exception {
        server = new Server(root.toFile());
        world = server.getWorlds().get(0);
        // With no settings, nothing is written, and the plug-in supplies its own config.yml and
        // messages.yml on enable.
        if (settings.length > 0) {
            YamlConfiguration cfg = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(getClass().getResourceAsStream("/config.yml")));
            // Settings come in pairs, a path at an even index and its value at the next index, for
            // example ("admin.auto-remove-lock-on-admin-break", true). An odd count runs past the
            // end of the array.
            for (int i = 0; i < settings.length; i += 2) cfg.set((String) settings[i], settings[i + 1]);
            // The file goes where the plug-in's data folder will be, and it is written before
            // loading, so the plug-in reads these overrides.
            File file = new File(server.getPluginsFolder(), "LanlaVik/config.yml");
            file.getParentFile().mkdirs();
            cfg.save(file);
        }
        plugin = (LanlaVik) server.loadPlugin(getClass().getClassLoader());
    }

    void enable() {
        server.enablePlugins();
        steve = server.addPlayer("Steve");
        alex = server.addPlayer("Alex");
        // Settling here lets any scheduler tasks started during enable or player join finish
        // before the test body runs.
        settle();
    }

    void start(Object... settings) throws Exception {
        load(settings);
        enable();
    }

    @AfterEach
    void stop() {
        // The null check covers tests that disabled the server themselves and cleared the field.
        if (server != null) server.disablePlugins();
        server = null;
    }

    void settle() { server.getScheduler().settle(); }

    Block block(int x, int y, int z, Material type) {
        Block b = world.getBlockAt(x, y, z);
        // Only setType is called, so no place event fires and the plug-in's placement checks are
        // skipped.
        b.setType(type);
        return b;
    }

    static ItemStack tag(String name) {
        ItemStack tag = new ItemStack(Material.NAME_TAG);
        ItemMeta meta = tag.getItemMeta();
        meta.displayName(Component.text(name));
        tag.setItemMeta(meta);
        return tag;
    }

    /** The player right-clicks the block with a name tag of that name in the main hand. */
    PlayerInteractEvent useTag(Player player, Block block, String name) {
        player.getInventory().setItemInMainHand(tag(name));
        // The event is returned so callers can check whether the plug-in cancelled the click.
        PlayerInteractEvent event = server.rightClick(player, block);
        settle();
        return event;
    }

    boolean locked(Block block) { return plugin.getLockUtil().isLocked(block); }

    /** The rows of lanlavik_locks. */
    List<LockData> rows() {
        List<List<LockData>> out = new ArrayList<>();
        // The callback adds to the list only when the scheduler runs it, so out.get(0) is valid
        // only after the settle that follows.
        plugin.getDatabaseManager().getAllLocks(out::add);
        settle();
        return out.get(0);
    }

    static String last(Player player) {
        List<String> m = player.getMessages();
        // Colour codes are stripped so that contains and matches can test plain text. With no
        // messages at all, it returns "" so those checks fail rather than throw.
        return m.isEmpty() ? "" : ChatColor.stripColor(m.get(m.size() - 1));
    }

    /**
     * A match on any substring of any log line is enough, so prefixes and timestamps in front of
     * the text do not matter.
     */
    boolean logged(String text) { return server.getLog().stream().anyMatch(l -> l.contains(text)); }
}
