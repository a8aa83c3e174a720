// Stand-in for the Paper API (stubs/): loads a YAML file; a missing or broken file gives an empty one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration c = new YamlConfiguration();
        // A parse error here is thrown to the caller; Bukkit logs it and returns an empty
        // configuration.
        Object data = new Yaml().load(reader);
        if (data instanceof Map<?, ?> m) c.root.putAll((Map<String, Object>) m);
        return c;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader r = new FileReader(file)) {
            return loadConfiguration(r);
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("Server").warning("Cannot load " + file + ": " + e.getMessage());
            return new YamlConfiguration();
        }
    }
}
