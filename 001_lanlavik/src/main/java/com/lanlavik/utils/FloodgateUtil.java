package com.lanlavik.utils;

import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

/**
 * Optional integration with Floodgate — allows Bedrock players connecting
 * via Geyser to be treated as the same player they logged in as.
 *
 * Floodgate API calls are isolated in a separate method that is only
 * reached when the presence flag is set.
 */
public final class FloodgateUtil {

    /**
     * Stays false until init runs, so resolveUUID before init returns the plain UUID.
     */
    private static boolean floodgatePresent = false;
    private static Logger log;

    /**
     * Initialises the floodgate integration detection.
     *
     * @param logger The plugin's logger
     * @param enabledInConfig The value of floodgate.enabled in config.yml
     */
    public static void init(Logger logger, boolean enabledInConfig) {
        log = logger;
        // A disabled config wins even when Floodgate is installed.
        if (!enabledInConfig) {
            floodgatePresent = false;
            return;
        }
        // Both the plugin and the API class must exist; Class.forName throws rather than returning
        // null, so the catch is the real failure path.
        try {
            // Requires both the plugin and the Floodgate API class
            floodgatePresent = Bukkit.getPluginManager().getPlugin("floodgate") != null
                    && Class.forName("org.geysermc.floodgate.api.FloodgateApi") != null;
        } catch (ClassNotFoundException e) {
            floodgatePresent = false;
        }
        // Only logged when the config enables the integration; the disabled path returns silently.
        log.info("[LanlaVik] Floodgate integration: "
                + (floodgatePresent ? "enabled" : "not present"));
    }

    /**
     * Resolves a player's "real" UUID, accounting for Floodgate Bedrock players.
     *
     * For Java players, returns player.getUniqueId() as normal.
     * For Bedrock players, returns the linked Java account UUID if linked,
     * or the Bedrock floodgate UUID otherwise.
     *
     * @param player The player to resolve
     * @return The UUID to use for lock ownership checks
     */
    public static UUID resolveUUID(Player player) {
        // When Floodgate is absent, FloodgateApi is never touched here, keeping its classes out of
        // the common path.
        if (!floodgatePresent) {
            return player.getUniqueId();
        }
        // Floodgate present — fall back to the plain UUID if the lookup fails
        try {
            // Any runtime failure, including a missing class at call time, falls back to the Java
            // UUID so ownership checks still get a value.
            return resolveFloodgateUUID(player);
        } catch (Exception e) {
            // log is null only if init was never called, and then floodgatePresent is false and
            // this branch is unreachable.
            if (log != null) {
                log.warning("[LanlaVik] Floodgate UUID resolution failed for "
                        + player.getName() + ": " + e.getMessage());
            }
            return player.getUniqueId();
        }
    }

    // -------------------------------------------------------------------------
    // Isolated Floodgate-specific code — only called when floodgatePresent == true
    // -------------------------------------------------------------------------

    private static UUID resolveFloodgateUUID(Player player) {
        // Kept in its own method so Floodgate types are referenced only after the presence flag is
        // checked.
        FloodgateApi api = FloodgateApi.getInstance();
        if (api.isFloodgatePlayer(player.getUniqueId())) {
            FloodgatePlayer fp = api.getPlayer(player.getUniqueId());
            // getCorrectUniqueId() returns linked Java account UUID or Bedrock UUID
            return fp.getCorrectUniqueId();
        }
        // Java players on a Floodgate server keep their own UUID.
        return player.getUniqueId();
    }

    /**
     * Is the Floodgate integration enabled and active?
     */
    public static boolean isFloodgatePresent() {
        return floodgatePresent;
    }
}
