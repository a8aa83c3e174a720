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
import java.util.Optional;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Intercepts block breaks to enforce block-lock and item-frame-lock ownership.
 *
 * <h3>Locked block logic</h3>
 * <ul>
 *   <li><em>Owner breaks the locked block</em> — lock removed; optionally the lock
 *       UUID/name is embedded into a dropped shulker item via PersistentDataContainer.</li>
 *   <li><em>Admin bypass</em> — if the player has {@code lanlavik.admin} and
 *       admin auto-remove is enabled in config, the lock is removed and
 *       an admin-bypass message is sent.</li>
 *   <li><em>Everyone else</em> — event cancelled, access-denied message sent.</li>
 * </ul>
 *
 * <h3>Item-frame wall-shield logic</h3>
 * <ul>
 *   <li>The frame's owner (or an admin) may break the block a locked frame is attached to.</li>
 *   <li>Anyone else breaking the <em>block the frame is attached to</em> while a locked
 *       frame is attached to it → cancelled.</li>
 * </ul>
 */
public final class BlockBreakListener implements Listener {

    private final LanlaVik    plugin;
    private final ConfigManager cfg;
    private final DatabaseManager db;
    private final LockUtil      lockUtil;
    private final MessageUtil   msg;

    public BlockBreakListener(LanlaVik plugin) {
        this.plugin   = plugin;
        this.cfg      = plugin.getConfigManager();
        this.db       = plugin.getDatabaseManager();
        this.lockUtil = plugin.getLockUtil();
        this.msg      = plugin.getMessageUtil();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Event
    // ─────────────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = false)
    public void onBlockBreak(final BlockBreakEvent event) {
        final Block  block  = event.getBlock();
        final Player player = event.getPlayer();
        // Ownership checks below compare lock owners against this resolved UUID, not
        // player.getUniqueId().
        final UUID   playerUUID = FloodgateUtil.resolveUUID(player);

        // ── Case 1: the broken block itself is locked ────────────────────────
        if (lockUtil.isLocked(block)) {
            final Optional<LockData> lockDataOpt = lockUtil.getLockData(block);
            // A block reported as locked but with no lock data is let through uncancelled.
            if (lockDataOpt.isEmpty()) return;
            final LockData lockData = lockDataOpt.get();

            final boolean isOwner = lockData.getOwnerUUID().equals(playerUUID);
            final boolean isAdmin = player.hasPermission(Constants.PERM_ADMIN);

            // The owner check runs before the admin check, so an admin who owns the lock takes the
            // owner path and gets the shulker transfer.
            if (isOwner) {
                handleOwnerShulkerBreak(event, block, lockData);
                return;
            }

            // An admin without auto-remove enabled falls through to the denial below, like any
            // other player.
            if (isAdmin && cfg.isAdminAutoRemove()) {
                // A break another plug-in cancelled leaves the block, so it keeps its lock.
                if (event.isCancelled()) return;
                lockUtil.removeLock(block);
                // Both the in-memory lock and the stored record are dropped before the block
                // breaks; null means no completion callback.
                db.removeLock(block.getWorld().getName(), block.getX(), block.getY(), block.getZ(), null);
                msg.send(player, "admin-bypass", Map.of("owner", lockData.getOwnerName()));
                if (cfg.isAdminLogBypasses()) {
                    plugin.getLogger().info("[LanlaVik] Admin " + player.getName()
                        + " broke lock owned by " + lockData.getOwnerName()
                        + " at " + block.getWorld().getName()
                        + " " + block.getX() + " " + block.getY() + " " + block.getZ());
                }
                return;
            }

            // Cancelling keeps the locked block in place for everyone who is neither owner nor
            // auto-removing admin.
            event.setCancelled(true);
            msg.send(player, "access-denied", Map.of("owner", lockData.getOwnerName()));
            return;
        }

        // ── Case 2: wall-shield — breaking a block behind a locked item frame ──
        if (!cfg.isItemFrameWallProtection()) return;

        // A frame hanging on a face of this block occupies the neighbouring block space, so each
        // of the six neighbours is searched. A radius of 0.6 around the neighbour's centre stays
        // mostly inside that one space.
        for (BlockFace face : ALL_FACES) {
            final Block neighbour = block.getRelative(face);
            for (ItemFrame frame : block.getWorld().getNearbyEntitiesByType(
                     ItemFrame.class,
                     neighbour.getLocation().add(0.5, 0.5, 0.5), 0.6)) {

                if (!lockUtil.isLocked(frame)) continue;

                // The frame is mounted on `block` if it is attached to it
                final Block attachedTo = frame.getLocation().getBlock().getRelative(frame.getAttachedFace());
                // Frames hanging on other walls that merely sit nearby are skipped.
                if (!attachedTo.equals(block)) continue;

                final boolean isOwner = lockUtil.isOwner(frame, playerUUID);
                // The first locked frame mounted on this block decides the result; later frames
                // are not checked.
                if (isOwner) return; // owner may break the wall behind their own frame

                if (player.hasPermission(Constants.PERM_ADMIN)) return;

                event.setCancelled(true);
                lockUtil.getLockData(frame).ifPresent(d ->
                    msg.send(player, "access-denied", Map.of("owner", d.getOwnerName())));
                return;
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Helpers
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Removes the lock from the broken block and, if shulker transfer is enabled,
     * writes the lock owner into the first shulker box item found near the block
     * via PersistentDataContainer.
     *
     * <p>The item lookup runs one tick later via
     * {@code runTaskLater(plugin, 1L)}.
     */
    private void handleOwnerShulkerBreak(
        final BlockBreakEvent event,
        final Block            block,
        final LockData         lockData
    ) {
        // A break another plug-in cancelled leaves the block, so it keeps its lock.
        if (event.isCancelled()) return;
        // Remove in-memory cache and database record immediately
        lockUtil.removeLock(block);
        // The lock is removed before the transfer check, so it is gone whether or not the shulker
        // carries it onward.
        db.removeLock(block.getWorld().getName(), block.getX(), block.getY(), block.getZ(), null);

        // With transfer off, the dropped shulker carries no lock data and places unlocked.
        if (!cfg.isShulkerTransfer()) return;

        // Defer PDC embedding to the next tick so the dropped item entity exists
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Searches a 1.5-block box around the block centre and takes the first shulker item
            // found there.
            block.getWorld().getNearbyEntities(block.getLocation().add(0.5, 0.5, 0.5), 1.5, 1.5, 1.5)
                 .stream()
                 .filter(e -> e instanceof Item)
                 .map(e -> (Item) e)
                 .filter(item -> isShulkerBox(item.getItemStack()))
                 .findFirst()
                 .ifPresent(item -> {
                     final ItemStack stack = item.getItemStack();
                     final ItemMeta meta = stack.getItemMeta();
                     // Without meta the lock data cannot be stored, and the item stays unmarked.
                     if (meta == null) return;

                     final PersistentDataContainer pdc = meta.getPersistentDataContainer();
                     pdc.set(plugin.getLockUtil().getKeyOwnerUUID(),
                             PersistentDataType.STRING, lockData.getOwnerUUID().toString());
                     pdc.set(plugin.getLockUtil().getKeyOwnerName(),
                             PersistentDataType.STRING, lockData.getOwnerName());

                     // The meta change is written back to the stack and then to the entity, so the
                     // dropped item actually holds it.
                     stack.setItemMeta(meta);
                     item.setItemStack(stack);
                 });
        }, 1L);
    }

    /**
     * Matches plain SHULKER_BOX and coloured variants, for example RED_SHULKER_BOX.
     */
    private boolean isShulkerBox(final ItemStack stack) {
        if (stack == null) return false;
        final String name = stack.getType().name();
        return name.equals("SHULKER_BOX") || name.endsWith("_SHULKER_BOX");
    }

    private static final BlockFace[] ALL_FACES = {
        BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST,
        BlockFace.WEST,  BlockFace.UP,    BlockFace.DOWN
    };
}
