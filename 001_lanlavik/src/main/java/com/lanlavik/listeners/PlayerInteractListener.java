package com.lanlavik.listeners;

import com.lanlavik.Constants;
import com.lanlavik.LanlaVik;
import com.lanlavik.config.ConfigManager;
import com.lanlavik.database.DatabaseManager;
import com.lanlavik.models.LockData;
import com.lanlavik.utils.ChestUtil;
import com.lanlavik.utils.FloodgateUtil;
import com.lanlavik.utils.LockUtil;
import com.lanlavik.utils.MessageUtil;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Handles player block-interaction events for locking/unlocking and access denial.
 *
 * <h3>Lock / unlock flow</h3>
 * <ol>
 *   <li>Player right-clicks a block while holding a named name tag.</li>
 *   <li>If the name matches the lock name → lock the block.</li>
 *   <li>If the name matches the unlock name → unlock the block (owner only).</li>
 *   <li>Otherwise, if the block is locked and the player is not the owner (or
 *       an admin), deny the interaction.</li>
 * </ol>
 *
 * <h3>Floodgate</h3>
 * Player identity is resolved through {@link FloodgateUtil#resolveUUID}.
 *
 * <h3>Priority</h3>
 * {@link EventPriority#HIGHEST} with {@code ignoreCancelled=false} means we
 * always receive the event and decide ourselves.
 */
public final class PlayerInteractListener implements Listener {

    private final LanlaVik plugin;
    private final ConfigManager cfg;
    private final DatabaseManager db;
    private final LockUtil lockUtil;
    private final MessageUtil msg;

    public PlayerInteractListener(LanlaVik plugin) {
        this.plugin = plugin;
        this.cfg = plugin.getConfigManager();
        this.db = plugin.getDatabaseManager();
        this.lockUtil = plugin.getLockUtil();
        this.msg = plugin.getMessageUtil();
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInteract(PlayerInteractEvent event) {
        // Only right-clicks on blocks are handled. Left-clicks and clicks in the air pass through
        // untouched.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // Skipping the off-hand call keeps one click from locking or denying twice.
        if (event.getHand() == EquipmentSlot.OFF_HAND) return;

        Block block = event.getClickedBlock();
        if (block == null) return;

        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        // ── 1. Check for lock / unlock name tag ──────────────────────────────
        if (item != null && item.getType() == Material.NAME_TAG && item.hasItemMeta()) {
            String tagName = resolveName(item);
            if (tagName != null) {
                String lockWord = cfg.getLockName().toLowerCase().trim();
                String unlockWord = cfg.getUnlockName().toLowerCase().trim();

                if (tagName.equals(lockWord)) {
                    // Cancelling first stops the tag click from also opening the container.
                    event.setCancelled(true);
                    handleLock(player, block, item);
                    return;
                }
                if (tagName.equals(unlockWord)) {
                    event.setCancelled(true);
                    handleUnlock(player, block, item);
                    return;
                }
            }
        }

        // ── 2. Enforce lock — deny access to non-owners / non-admins ─────────
        if (!lockUtil.isLocked(block)) return;

        // A block that counts as locked but has no lock data is let through rather than denied.
        Optional<LockData> lockDataOpt = lockUtil.getLockData(block);
        if (lockDataOpt.isEmpty()) return;

        LockData lockData = lockDataOpt.get();
        UUID playerUUID = FloodgateUtil.resolveUUID(player);
        // The owner is allowed silently. The event is never cancelled for the owner.
        if (lockData.getOwnerUUID().equals(playerUUID)) return; // owner — allow freely.

        // Admins are let through but always told whose lock they bypassed. Logging of the bypass
        // is a separate config option.
        if (player.hasPermission(Constants.PERM_ADMIN)) {
            msg.send(player, "admin-bypass", Map.of("owner", lockData.getOwnerName()));
            if (cfg.isAdminLogBypasses()) {
                plugin.getLogger().info("[LanlaVik] Admin " + player.getName()
                        + " bypassed lock owned by " + lockData.getOwnerName()
                        + " at " + block.getWorld().getName()
                        + " " + block.getX() + " " + block.getY() + " " + block.getZ());
            }
            return;
        }

        event.setCancelled(true);
        msg.send(player, "access-denied", Map.of("owner", lockData.getOwnerName()));
    }

    // ─────────────────────────────────────────────────────────────────────────
    // private helpers
    // ─────────────────────────────────────────────────────────────────────────

    private void handleLock(Player player, Block block, ItemStack item) {
        // Only block types listed in the config can be locked. Name tags used on other blocks just
        // get the not-lockable message.
        if (!cfg.getLockableBlocks().contains(block.getType())) {
            msg.send(player, "not-lockable");
            return;
        }
        if (lockUtil.isLocked(block)) {
            lockUtil.getLockData(block).ifPresent(data ->
                    msg.send(player, "already-locked", Map.of("owner", data.getOwnerName())));
            return;
        }

        UUID ownerUUID = FloodgateUtil.resolveUUID(player);
        String ownerName = player.getName();
        lockUtil.applyLock(block, ownerUUID, ownerName);
        saveLockToDb(block, ownerUUID, ownerName);

        // The other half of a double chest is locked under the same owner so the chest cannot be
        // opened from the unlocked side. A half that is already locked keeps its existing owner.
        if (ChestUtil.isChestType(block.getType())) {
            ChestUtil.getOtherHalf(block).ifPresent(other -> {
                if (!lockUtil.isLocked(other)) {
                    lockUtil.applyLock(other, ownerUUID, ownerName);
                    saveLockToDb(other, ownerUUID, ownerName);
                }
            });
        }

        consumeIfConfigured(player, item);
        msg.send(player, "locked");
    }

    private void handleUnlock(Player player, Block block, ItemStack item) {
        if (!lockUtil.isLocked(block)) {
            msg.send(player, "not-locked");
            return;
        }

        UUID playerUUID = FloodgateUtil.resolveUUID(player);
        // Ownership is checked on the clicked half. If that check passes, the other half is
        // unlocked too when the same player owns it.
        if (!lockUtil.isOwner(block, playerUUID)) {
            lockUtil.getLockData(block).ifPresent(data ->
                    msg.send(player, "not-your-lock", Map.of("owner", data.getOwnerName())));
            return;
        }

        lockUtil.removeLock(block);
        db.removeLock(block.getWorld().getName(), block.getX(), block.getY(), block.getZ(), null);

        // Unlocking clears both halves in memory and in the database; a half another player owns
        // stays locked.
        if (ChestUtil.isChestType(block.getType())) {
            ChestUtil.getOtherHalf(block).ifPresent(other -> {
                if (!lockUtil.isOwner(other, playerUUID)) return;
                lockUtil.removeLock(other);
                db.removeLock(other.getWorld().getName(),
                        other.getX(), other.getY(), other.getZ(), null);
            });
        }

        consumeIfConfigured(player, item);
        msg.send(player, "unlocked");
    }

    /**
     * Extracts the display name from an item as a lowercase, trimmed plain-text string.
     */
    private String resolveName(ItemStack item) {
        var meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return null;
        var displayName = meta.displayName();
        if (displayName == null) return null;
        return PlainTextComponentSerializer.plainText()
                .serialize(displayName)
                .trim()
                .toLowerCase();
    }

    private void saveLockToDb(Block block, UUID ownerUUID, String ownerName) {
        LockData data = new LockData(ownerUUID, ownerName,
                block.getWorld().getName(),
                block.getX(), block.getY(), block.getZ(),
                System.currentTimeMillis());
        // A failed save is only logged. The in-memory lock applied just before stays in place.
        db.saveLock(data, null,
                err -> plugin.getLogger().severe("[LanlaVik] Failed to save lock: " + err.getMessage()));
    }

    /**
     * Consumes one name tag from the player's inventory if consuming on use
     * is enabled in the config.
     */
    private void consumeIfConfigured(Player player, ItemStack item) {
        if (!cfg.isConsumeOnUse()) return;
        // A stack of 3 tags drops to 2. With one tag left, the matching stack is removed from the
        // inventory.
        if (item.getAmount() > 1) {
            item.setAmount(item.getAmount() - 1);
        } else {
            player.getInventory().removeItem(item);
        }
    }
}
