// Stand-in for the Paper API (stubs/): a joined player with permissions, game mode and chat.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender {
    private final String name;
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Block target;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new ArrayList<>();

    public Player(String name, UUID uuid, Location location) {
        super(location, uuid);
        this.name = name;
    }

    @Override
    public String getName() { return name; }
    public void setOp(boolean op) { this.op = op; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { this.gameMode = mode; }
    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }

    /** Set permissions first, then the default that plugin.yml gives, else operators only. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        if (set != null) return set;
        String def = Bukkit.getServer().getPermissionDefault(permission);
        return switch (def == null ? "op" : def) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override
    public void sendMessage(String message) { messages.add(message); }

    /** Everything this player was sent, oldest first. */
    public List<String> getMessages() { return messages; }

    public void lookAt(Block block) { this.target = block; }

    public Block getTargetBlockExact(int maxDistance) {
        // Returns the lookAt block if it is not air and its centre lies within range; Paper
        // ray-traces along the view.
        if (target == null || target.getType().isAir()) return null;
        Location l = getLocation();
        double dx = target.getX() + 0.5 - l.getX(), dy = target.getY() + 0.5 - l.getY(), dz = target.getZ() + 0.5 - l.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz) <= maxDistance ? target : null;
    }

    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        // Ignores the transparent set and falls back to the block at the player's location; Paper
        // gives the block at the line's end.
        Block b = getTargetBlockExact(maxDistance);
        return b != null ? b : getLocation().getBlock();
    }
}
