// Stand-in for the Paper API (stubs/): a plug-in loaded from its plugin.yml, with a data folder and config.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private ClassLoader loader;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public void onEnable() {}
    public void onDisable() {}

    @Override
    public String getName() { return name; }
    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String command) { return commands.get(command); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Reads only the file on disk; Bukkit also loads the jar's config.yml as defaults, which this
     * stub does not.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            // An existing file is kept without a word; Bukkit logs a warning that it already
            // exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + out + ": " + e.getMessage());
        }
    }

    /** Reads plugin.yml from the loader, creates the main class and its commands and permission defaults. */
    public static JavaPlugin load(Server server, ClassLoader loader) throws ReflectiveOperationException, IOException {
        Map<?, ?> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("plugin.yml not found");
            yml = new Yaml().load(in);
        }
        JavaPlugin p = (JavaPlugin) Class.forName(String.valueOf(yml.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
        p.server = server;
        p.loader = loader;
        p.name = String.valueOf(yml.get("name"));
        p.dataFolder = new File(server.getPluginsFolder(), p.name);
        p.logger = server.logger(p.name);
        if (yml.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((k, v) -> p.commands.put(String.valueOf(k), new PluginCommand(String.valueOf(k),
                    v instanceof Map<?, ?> m && m.get("usage") != null ? String.valueOf(m.get("usage")) : null)));
        }
        if (yml.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((k, v) -> {
                if (v instanceof Map<?, ?> m && m.get("default") != null) {
                    server.setPermissionDefault(String.valueOf(k), String.valueOf(m.get("default")));
                }
            });
        }
        return p;
    }
}
