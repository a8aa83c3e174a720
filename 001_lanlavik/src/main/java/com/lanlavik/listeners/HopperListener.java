package com.lanlavik.listeners;

import com.lanlavik.Constants;
import com.lanlavik.LanlaVik;
import com.lanlavik.config.ConfigManager;
import com.lanlavik.utils.FloodgateUtil;
import com.lanlavik.utils.LockUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.Hopper;
import org.bukkit.entity.minecart.HopperMinecart;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Prevents hoppers from extracting items from locked blocks.
 *
 * <p>Allowed: a hopper block whose placer owns the locked source.<br>
 * Blocked: hopper minecarts, untagged hoppers, any hopper whose placer
 * does not own the source, and any other destination.
 */
public final class HopperListener implements Listener {

    private final LanlaVik    plugin;
    private final ConfigManager cfg;
    private final LockUtil      lockUtil;

    /** NamespacedKey for the UUID of the player who placed a hopper. */
    private final NamespacedKey hopperPlacerKey;

    public HopperListener(LanlaVik plugin) {
        this.plugin           = plugin;
        this.cfg              = plugin.getConfigManager();
        this.lockUtil         = plugin.getLockUtil();
        // The key is namespaced to this plugin and is read back in onInventoryMoveItem.
        this.hopperPlacerKey  = new NamespacedKey(plugin, Constants.PDC_HOPPER_PLACER);
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Hopper tagging
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Tags every hopper block that a player places with their UUID so subsequent
     * inventory-move events can check ownership.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onHopperPlace(final BlockPlaceEvent event) {
        if (event.getBlock().getType() != Material.HOPPER) return;

        final Block            block = event.getBlock();
        // A block whose state is not a Hopper gets no tag.
        if (!(block.getState() instanceof Hopper hopperState)) return;

        final PersistentDataContainer pdc = hopperState.getPersistentDataContainer();
        pdc.set(
            hopperPlacerKey,
            PersistentDataType.STRING,
            FloodgateUtil.resolveUUID(event.getPlayer()).toString()
        );
        // Without update() the PDC change stays in the state snapshot and is not saved to the
        // block.
        hopperState.update();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Inventory move
    // ─────────────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = false)
    public void onInventoryMoveItem(final InventoryMoveItemEvent event) {
        if (!cfg.isHopperProtection()) return;

        // Only care when the source is backed by blocks
        final List<Block> sourceBlocks = getBlocks(event.getSource());
        // Sources not backed by a block, such as entity inventories, are not protected here.
        if (sourceBlocks.isEmpty()) return; // source not backed by a block

        // Is any block in the source inventory locked?
        final boolean sourceLocked = sourceBlocks.stream().anyMatch(lockUtil::isLocked);
        if (!sourceLocked) return; // not our concern

        final Block lockedBlock = sourceBlocks.stream()
                .filter(lockUtil::isLocked).findFirst().orElse(null);
        // Cannot be null after sourceLocked is true; the cancel just keeps the branch closed.
        if (lockedBlock == null) { event.setCancelled(true); return; }

        // The destination must be a hopper we tagged with its placer
        final InventoryHolder destHolder = event.getDestination().getHolder();

        // Hopper minecart → always blocked when source is locked
        if (destHolder instanceof HopperMinecart) {
            event.setCancelled(true);
            return;
        }

        // Regular hopper block → validate placer ownership
        if (destHolder instanceof BlockInventoryHolder bih) {
            final Block hopperBlock = bih.getBlock();
            // A BlockInventoryHolder destination that is not a hopper is denied.
            if (!(hopperBlock.getState() instanceof Hopper hopperState)) {
                event.setCancelled(true); // not a hopper — safety net
                return;
            }
            final PersistentDataContainer pdc = hopperState.getPersistentDataContainer();
            final String placerUUIDStr = pdc.get(hopperPlacerKey, PersistentDataType.STRING);

            // Hoppers placed before tagging existed, or placed by other means, carry no tag and
            // are denied.
            if (placerUUIDStr == null) {
                // Untagged hopper — treat as unauthorised
                event.setCancelled(true);
                return;
            }

            try {
                final UUID placerUUID = UUID.fromString(placerUUIDStr);
                // Only the first locked block of a double chest is checked for ownership.
                if (!lockUtil.isOwner(lockedBlock, placerUUID)) {
                    event.setCancelled(true);
                }
            } catch (IllegalArgumentException ignored) {
                // A corrupt placer tag is treated as unauthorised.
                event.setCancelled(true);
            }
            return;
        }

        // Any other destination is not a hopper — always block
        event.setCancelled(true);
    }

    /**
     * Returns the {@link Block}s that back an {@link Inventory}.
     * Returns empty list for holders that are not blocks.
     * Returns the sides' blocks for double-chest inventories.
     */
    private List<Block> getBlocks(final Inventory inventory) {
        final InventoryHolder holder = inventory.getHolder();
        // A double chest has one holder for two blocks, so both sides are returned and either one
        // being locked protects the whole inventory.
        if (holder instanceof DoubleChest dc) {
            final List<Block> blocks = new ArrayList<>(2);
            if (dc.getLeftSide() instanceof BlockInventoryHolder bih) {
                blocks.add(bih.getBlock());
            }
            if (dc.getRightSide() instanceof BlockInventoryHolder rightHolder) {
                blocks.add(rightHolder.getBlock());
            }
            return blocks;
        }
        if (holder instanceof BlockInventoryHolder bih) {
            return List.of(bih.getBlock());
        }
        // An empty list makes the move handler ignore the event.
        return List.of();
    }
}
