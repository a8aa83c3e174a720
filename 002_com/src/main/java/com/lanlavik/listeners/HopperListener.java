package com.lanlavik.listeners;

import com.lanlavik.LanlaVikPlugin;
import com.lanlavik.LockManager;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.Inventory;

/**
 * Prevents hoppers and similar tools from extracting items out of or dumping
 * items into a locked chest. Both directions of inventory transfer (out of the
 * source, into the destination) are cancelled if either end is a locked chest.
 *
 * <p>Configurable via the {@code block-hoppers} option — when disabled the
 * listener becomes a no-op.
 */
public final class HopperListener implements Listener {

    private final LanlaVikPlugin plugin;
    private final LockManager lockManager;

    public HopperListener(LanlaVikPlugin plugin) {
        this.plugin = plugin;
        this.lockManager = plugin.lockManager();
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onInventoryMove(InventoryMoveItemEvent event) {
        // The option is re-read on every event, so a config reload takes effect without
        // re-registering; a missing key counts as enabled.
        if (!plugin.getConfig().getBoolean("block-hoppers", true)) return;
        // Either end being locked cancels the whole transfer, so a hopper can neither drain nor
        // fill a locked chest.
        if (isLockedChestInventory(event.getSource()) || isLockedChestInventory(event.getDestination())) {
            event.setCancelled(true);
        }
    }

    /**
     * Item pickups into an inventory are treated the same way as direct moves.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onInventoryPickup(InventoryPickupItemEvent event) {
        if (!plugin.getConfig().getBoolean("block-hoppers", true)) return;
        if (isLockedChestInventory(event.getInventory())) {
            event.setCancelled(true);
        }
    }

    /**
     * False for null inventories and holderless ones such as virtual inventories, so only
     * block-backed chests can cancel a transfer.
     */
    private boolean isLockedChestInventory(Inventory inventory) {
        if (inventory == null || inventory.getHolder() == null) return false;
        // For a double chest only one half is resolved, but the lock check itself scans both
        // halves.
        Block chest = lockManager.resolveChestBlock(inventory.getHolder());
        if (chest == null) return false;
        return lockManager.isLocked(chest);
    }
}
