package com.lanlavik.listeners;

import com.lanlavik.LanlaVik;
import com.lanlavik.config.ConfigManager;
import com.lanlavik.database.DatabaseManager;
import com.lanlavik.models.LockData;
import com.lanlavik.utils.ChestUtil;
import com.lanlavik.utils.FloodgateUtil;
import com.lanlavik.utils.LockUtil;
import com.lanlavik.utils.MessageUtil;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles two scenarios on {@link BlockPlaceEvent}:
 * <ol>
 *   <li><strong>Shulker re-lock</strong> — when a player places a shulker box that
 *       carries their own lock data in its PersistentDataContainer (written by
 *       {@link BlockBreakListener}), the lock is re-applied to the newly placed
 *       block in memory and saved to the database.</li>
 *   <li><strong>Adjacent chest protection</strong> — when a player places a chest
 *       directly next to a locked chest of the same type they do not own, the event
 *       is cancelled.</li>
 * </ol>
 */
public final class BlockPlaceListener implements Listener {

    private final LanlaVik     plugin;
    private final ConfigManager cfg;
    private final DatabaseManager db;
    private final LockUtil      lockUtil;
    private final MessageUtil   msg;

    public BlockPlaceListener(LanlaVik plugin) {
        this.plugin   = plugin;
        this.cfg      = plugin.getConfigManager();
        this.db       = plugin.getDatabaseManager();
        this.lockUtil = plugin.getLockUtil();
        this.msg      = plugin.getMessageUtil();
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onBlockPlace(final BlockPlaceEvent event) {
        final Block  block  = event.getBlock();
        final Player player = event.getPlayer();
        final Material mat  = block.getType();

        // ── 1. Adjacent chest protection ─────────────────────────────────────
        if (ChestUtil.isChestType(mat)) {
            // Resolved the same way as lock owners so the ownership comparison matches.
            final UUID playerUUID = FloodgateUtil.resolveUUID(player);
            for (BlockFace face : HORIZONTAL) {
                final Block adjacent = block.getRelative(face);
                // Only a neighbour of the same material can join with the new chest into a double
                // chest; other types are ignored.
                if (adjacent.getType() != mat) continue;
                // An unowned locked neighbour cancels the placement, so a player cannot extend
                // someone else's chest into a double chest.
                if (lockUtil.isLocked(adjacent) && !lockUtil.isOwner(adjacent, playerUUID)) {
                    event.setCancelled(true);
                    lockUtil.getLockData(adjacent).ifPresent(d ->
                        msg.send(player, "access-denied", Map.of("owner", d.getOwnerName())));
                    return;
                }
            }
        }

        // ── 2. Shulker re-lock from PDC ───────────────────────────────────────
        if (!isShulkerBox(mat)) return;

        // The lock data lives on the item being placed, not on the new block.
        final ItemStack placedItem = event.getItemInHand();
        final var meta = placedItem.getItemMeta();
        if (meta == null) return;

        final var itemPdc  = meta.getPersistentDataContainer();
        final NamespacedKey uuidKey = lockUtil.getKeyOwnerUUID();
        final NamespacedKey nameKey = lockUtil.getKeyOwnerName();

        final String storedUUIDStr = itemPdc.get(uuidKey, PersistentDataType.STRING);
        // A missing UUID key means the shulker was never marked, so it places unlocked.
        if (storedUUIDStr == null) return; // not a locked shulker

        final UUID playerUUID = FloodgateUtil.resolveUUID(player);
        try {
            final UUID storedUUID = UUID.fromString(storedUUIDStr);
            // A marked shulker placed by anyone other than the stored owner places unlocked, and
            // its data is not carried over.
            if (!storedUUID.equals(playerUUID)) return; // only re-lock for the same player

            // If the name key is missing, the placing player's current name is used as the owner
            // name.
            final String storedName = itemPdc.getOrDefault(nameKey, PersistentDataType.STRING, player.getName());

            // Lock is applied and saved one tick after placement, unless the placement was
            // cancelled
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (event.isCancelled()) return;
                lockUtil.applyLock(block, storedUUID, storedName);

                final LockData data = new LockData(
                    storedUUID, storedName,
                    block.getWorld().getName(),
                    block.getX(), block.getY(), block.getZ(),
                    System.currentTimeMillis()
                );
                // Only failures are logged; null means no success callback.
                db.saveLock(data, null, err -> plugin.getLogger().severe(
                    "[LanlaVik] Failed to re-save shulker lock: " + err.getMessage()));

            }, 1L);

        } catch (IllegalArgumentException ignored) {
            // Malformed UUID — ignore silently
        }
    }

    private boolean isShulkerBox(final Material mat) {
        final String name = mat.name();
        return name.equals("SHULKER_BOX") || name.endsWith("_SHULKER_BOX");
    }

    private static final BlockFace[] HORIZONTAL = {
        BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST
    };
}
