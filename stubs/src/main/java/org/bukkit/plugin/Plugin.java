// Stand-in for the Paper API (stubs/): a plug-in known to the server by name.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
