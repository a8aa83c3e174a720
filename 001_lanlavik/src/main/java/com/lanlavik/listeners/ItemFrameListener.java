/*
 * Guards item frames that LockUtil marks as locked, and lets players lock or unlock them by
 * right-clicking with a name tag. Every handler first checks the config switch for frame locking.
 * The two damage handlers cancel entity hits and block-explosion damage on locked frames. The
 * interact handler compares the main-hand name tag's text with the configured lock and unlock
 * words. It then locks, unlocks or denies the click. Locking and unlocking change LockUtil state
 * first and then save or delete a LockData record in DatabaseManager, keyed by world name and
 * block coordinates.
 */
package com.lanlavik.listeners;

import com.lanlavik.Constants;
import com.lanlavik.LanlaVik;
import com.lanlavik.config.ConfigManager;
import com.lanlavik.database.DatabaseManager;
import com.lanlavik.models.LockData;
import com.lanlavik.utils.FloodgateUtil;
import com.lanlavik.utils.LockUtil;
import com.lanlavik.utils.MessageUtil;

import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Item frame protection:
 * <ul>
 *   <li>Locked frames cannot be damaged by entities.</li>
 *   <li>Locked frames are not damaged by block explosions.</li>
 *   <li>Name-tag locking / unlocking, and denial of interaction for
 *     non-owners / non-admins.</li>
 * </ul>
 */
public final class ItemFrameListener implements Listener {

    private final LanlaVik plugin;
    private final ConfigManager cfg;
    private final DatabaseManager db;
    private final LockUtil lockUtil;
    private final MessageUtil msg;

    /**
     * Collaborators are read once from the plugin, so its config, database, lock and message
     * managers must already exist when this listener is built.
     */
    public ItemFrameListener(LanlaVik plugin) {
        this.plugin = plugin;
        this.cfg = plugin.getConfigManager();
        this.db = plugin.getDatabaseManager();
        this.lockUtil = plugin.getLockUtil();
        this.msg = plugin.getMessageUtil();
    }

    // ── Frame damage ─────────────────────────────────────────────────────────

    /**
     * Cancels any entity damage (e.g. a player hitting the frame to knock out
     * its item) dealt to a locked item frame.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!cfg.isLockItemFrames()) return;
        // The pattern variable binds the frame; any other entity type returns here.
        if (!(event.getEntity() instanceof ItemFrame frame)) return;
        if (!lockUtil.isLocked(frame)) return;
        // No attacker identity is checked, so even the owner cannot knock the item out of a locked
        // frame.
        event.setCancelled(true);
    }

    // ── Frame destruction ────────────────────────────────────────────────────

    /** Blocks explosion-destroyed locked item frames. */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!cfg.isLockItemFrames()) return;
        // EntityDamageByEntityEvent is a subclass and also reaches this handler; this cause filter
        // limits it to block explosions, while entity-caused damage is cancelled by
        // onEntityDamageByEntity.
        if (event.getCause() != EntityDamageEvent.DamageCause.BLOCK_EXPLOSION) return;
        if (!(event.getEntity() instanceof ItemFrame frame)) return;
        if (!lockUtil.isLocked(frame)) return;
        event.setCancelled(true);
    }

    // ── Name-tag locking / unlocking + owner check ───────────────────────────

    /**
     * Handles:
     * <ul>
     *   <li>Right-click a frame with a lock-named name tag → lock it.</li>
     *   <li>Right-click a frame with an unlock-named name tag → unlock it.</li>
     *   <li>Right-click a locked frame with anything else → deny non-owners.</li>
     * </ul>
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onEntityInteract(PlayerInteractEntityEvent event) {
        if (!cfg.isLockItemFrames()) return;
        // Bukkit fires this event once per hand; skipping the off-hand call avoids locking twice
        // or sending duplicate messages.
        if (event.getHand() == EquipmentSlot.OFF_HAND) return;
        if (!(event.getRightClicked() instanceof ItemFrame frame)) return;

        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        // ── Check for lock / unlock name tag ─────────────────────────────────
        if (item.getType() == Material.NAME_TAG && item.hasItemMeta()) {
            // Null means the tag has no display name, and the click falls through to the normal
            // access check.
            String tagName = resolveName(item);
            if (tagName != null) {
                // The configured words are normalised the same way as the tag name, so a config
                // value of " Lock " matches a tag named "LOCK".
                String lockWord = cfg.getLockName().toLowerCase().trim();
                String unlockWord = cfg.getUnlockName().toLowerCase().trim();

                if (tagName.equals(lockWord)) {
                    // Cancelling stops the vanilla interaction, such as placing or rotating the
                    // item, while the tag is used as a command.
                    event.setCancelled(true);
                    handleFrameLock(player, frame, item);
                    return;
                }

                if (tagName.equals(unlockWord)) {
                    event.setCancelled(true);
                    handleFrameUnlock(player, frame, item);
                    return;
                }
            }
        }

        // No lock name tag — fall through to the normal owner/permission check.
        if (!lockUtil.isLocked(frame)) return;

        UUID playerUUID = FloodgateUtil.resolveUUID(player);
        if (lockUtil.isOwner(frame, playerUUID)) return;
        // Admins pass silently here, with no bypass message or log entry.
        if (player.hasPermission(Constants.PERM_ADMIN)) return;

        // The denial message needs the stored owner name, so if getLockData is empty the player is
        // denied without a message.
        event.setCancelled(true);
        // Lock data is only fetched for the owner name in the message.
        lockUtil.getLockData(frame).ifPresent(data ->
                msg.send(player, "access-denied", Map.of("owner", data.getOwnerName())));
    }

    // ── private helpers ──────────────────────────────────────────────────────

    private void handleFrameLock(Player player, ItemFrame frame, ItemStack item) {
        if (lockUtil.isLocked(frame)) {
            lockUtil.getLockData(frame).ifPresent(data ->
                    msg.send(player, "already-locked", Map.of("owner", data.getOwnerName())));
            return;
        }

        UUID ownerUUID = FloodgateUtil.resolveUUID(player);
        String ownerName = player.getName();
        // The lock is applied in memory before the database record is built from the frame's block
        // coordinates and the current time.
        lockUtil.applyLock(frame, ownerUUID, ownerName);

        LockData data = new LockData(
                ownerUUID, ownerName,
                frame.getWorld().getName(),
                frame.getLocation().getBlockX(),
                frame.getLocation().getBlockY(),
                frame.getLocation().getBlockZ(),
                System.currentTimeMillis()
        );
        // There is no success callback; if saving fails the error is only logged, and the
        // in-memory lock stays in place.
        db.saveLock(data, null,
                err -> plugin.getLogger().severe("[LanlaVik] Failed to save item frame lock: " + err.getMessage()));

        // A name tag is only used up after a lock actually succeeds; the early returns above keep
        // it.
        consumeIfConfigured(player, item);
        msg.send(player, "locked");
    }

    private void handleFrameUnlock(Player player, ItemFrame frame, ItemStack item) {
        if (!lockUtil.isLocked(frame)) {
            msg.send(player, "not-locked");
            return;
        }

        UUID playerUUID = FloodgateUtil.resolveUUID(player);
        // Only the owner may unlock; admins have no exemption here.
        if (!lockUtil.isOwner(frame, playerUUID)) {
            lockUtil.getLockData(frame).ifPresent(data ->
                    msg.send(player, "not-your-lock", Map.of("owner", data.getOwnerName())));
            return;
        }

        lockUtil.removeLock(frame);
        db.removeLock(frame.getWorld().getName(),
                frame.getLocation().getBlockX(),
                frame.getLocation().getBlockY(),
                frame.getLocation().getBlockZ(), null);

        consumeIfConfigured(player, item);
        msg.send(player, "unlocked");
    }

    private String resolveName(ItemStack item) {
        var meta = item.getItemMeta();
        // Tags without a custom display name give null; for example, a display name of "  Unlock "
        // yields "unlock".
        if (meta == null || !meta.hasDisplayName()) return null;
        var displayName = meta.displayName();
        if (displayName == null) return null;
        return PlainTextComponentSerializer.plainText()
                .serialize(displayName).trim().toLowerCase();
    }

    private void consumeIfConfigured(Player player, ItemStack item) {
        if (!cfg.isConsumeOnUse()) return;
        // A stack of 3 becomes 2; for the last tag the main-hand slot is cleared, because the item
        // was taken from the main hand.
        if (item.getAmount() > 1) {
            item.setAmount(item.getAmount() - 1);
        } else {
            player.getInventory().setItemInMainHand(null);
        }
    }
}
