/*
 * Stops hopper-style item transfer into and out of locked chests. A move event is cancelled when
 * either its source or its destination inventory belongs to a locked chest. A pickup event is
 * cancelled when the collecting inventory does. Both checks are skipped when block-hoppers is
 * false, and a missing key counts as true. The handlers run at HIGH priority and ignore events
 * that are already cancelled.
 */
package com.garrara.listeners;

import com.garrara.LockManager;
import com.garrara.GarraRaPlugin;

import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.inventory.Inventory;

public final class HopperListener implements Listener {

    private final GarraRaPlugin plugin;
    private final LockManager lockManager;

    public HopperListener(GarraRaPlugin plugin) {
        this.plugin = plugin;
        this.lockManager = plugin.lockManager();
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onInventoryMove(InventoryMoveItemEvent event) {
        if (!plugin.getConfig().getBoolean("block-hoppers", true)) return;

        if (isLockedChestInventory(event.getSource()) || isLockedChestInventory(event.getDestination())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onInventoryPickup(InventoryPickupItemEvent event) {
        if (!plugin.getConfig().getBoolean("block-hoppers", true)) return;
        if (isLockedChestInventory(event.getInventory())) {
            event.setCancelled(true);
        }
    }

    private boolean isLockedChestInventory(Inventory inventory) {
        // An inventory with no holder cannot be traced to a block, so it counts as unlocked. A
        // null result from resolveChestBlock is handled the same way.
        if (inventory == null || inventory.getHolder() == null) return false;
        Block chestBlock = lockManager.resolveChestBlock(inventory.getHolder());
        if (chestBlock == null) return false;
        return lockManager.isLocked(chestBlock);
    }
}
