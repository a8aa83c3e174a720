// Stand-in for the Floodgate API (stubs/): a Bedrock player, linked to a Java account or not.
package org.geysermc.floodgate.api.player;

import java.util.UUID;

public final class FloodgatePlayer {
    private final UUID javaUniqueId;
    private final UUID linkedUniqueId;

    public FloodgatePlayer(UUID javaUniqueId, UUID linkedUniqueId) {
        this.javaUniqueId = javaUniqueId;
        this.linkedUniqueId = linkedUniqueId;
    }

    public UUID getJavaUniqueId() { return javaUniqueId; }
    public boolean isLinked() { return linkedUniqueId != null; }
    public UUID getCorrectUniqueId() { return isLinked() ? linkedUniqueId : javaUniqueId; }
}
