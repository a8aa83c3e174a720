// Stand-in for the Floodgate API (stubs/): the Bedrock players the host has joined.
package org.geysermc.floodgate.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.geysermc.floodgate.api.player.FloodgatePlayer;

public final class FloodgateApi {
    private static final FloodgateApi INSTANCE = new FloodgateApi();
    private final Map<UUID, FloodgatePlayer> players = new ConcurrentHashMap<>();

    public static FloodgateApi getInstance() { return INSTANCE; }

    public boolean isFloodgatePlayer(UUID uuid) { return players.containsKey(uuid); }
    public FloodgatePlayer getPlayer(UUID uuid) { return players.get(uuid); }
    public void addPlayer(FloodgatePlayer player) { players.put(player.getJavaUniqueId(), player); }
}
