/*
 * Stops players in spectator mode from opening a locked container unless they own its lock or hold
 * the admin permission. Players in any other game mode pass through untouched. Ownership is
 * matched against the UUID that FloodgateUtil resolves for the player, the same resolution the
 * other listeners use.
 */
package com.lanlavik.listeners;

import com.lanlavik.Constants;
import com.lanlavik.LanlaVik;
import com.lanlavik.config.ConfigManager;
import com.lanlavik.models.LockData;
import com.lanlavik.utils.FloodgateUtil;
import com.lanlavik.utils.LockUtil;
import com.lanlavik.utils.MessageUtil;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;

/**
 * Handles spectator-mode protection for locked containers.
 *
 * <p>This listener intercepts {@link InventoryOpenEvent} for spectator players
 * and blocks access to locked containers they do not own.
 */
public final class InventoryListener implements Listener {

    private final ConfigManager cfg;
    private final LockUtil      lockUtil;
    private final MessageUtil   msg;

    public InventoryListener(LanlaVik plugin) {
        this.cfg      = plugin.getConfigManager();
        this.lockUtil = plugin.getLockUtil();
        this.msg      = plugin.getMessageUtil();
    }

    /**
     * Blocks spectator-mode players from opening locked containers.
     *
     * <p>Only spectator-mode players are affected here; owners and admins
     * are let through.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onInventoryOpen(final InventoryOpenEvent event) {
        if (!cfg.isSpectatorProtection()) return;
        // Only Player viewers are judged, and any other opener returns early.
        if (!(event.getPlayer() instanceof Player player)) return;
        if (player.getGameMode() != GameMode.SPECTATOR) return;

        final Inventory inventory = event.getInventory();
        final Location  loc       = inventory.getLocation();
        // An inventory with no location is tied to no block, so there is no lock to test.
        if (loc == null) return;

        final Block block = loc.getBlock();
        if (!lockUtil.isLocked(block)) return;

        final Optional<LockData> lockDataOpt = lockUtil.getLockData(block);
        // If a block reports as locked but has no lock data, the player is let in, since there is
        // no owner to compare or name in the message.
        if (lockDataOpt.isEmpty()) return;
        final LockData lockData = lockDataOpt.get();

        final UUID playerUUID = FloodgateUtil.resolveUUID(player);
        // The owner test runs before the permission check, so an owner never needs the admin
        // permission to look inside.
        if (lockData.getOwnerUUID().equals(playerUUID)) return; // owner spectating

        if (player.hasPermission(Constants.PERM_ADMIN)) return;

        // The open is cancelled first, and the denial message then fills its owner placeholder
        // from the stored owner name.
        event.setCancelled(true);
        msg.send(player, "access-denied", Map.of("owner", lockData.getOwnerName()));
    }
}
