/*
 * Exercises name-tag locking through simulated right-clicks, block breaks and placements, then
 * checks in-memory lock state, the table rows and each player's last chat line. Covered cases
 * include double chests getting a row per half, one tag used per lock, owner and admin rights,
 * breaking, shulker boxes that carry their owner in item data, and placing chests beside another
 * player's lock. The Protector listener shows that events cancelled earlier leave locks and rows
 * as they were.
 */
package com.lanlavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlavik.models.LockData;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** L2 to L7: locking, unlocking, access, breaking, shulker carry and adjacent chests. */
class LockingTest extends PluginTestBase {

    @Test
    void nameTagLocksBothHalvesOfADoubleChest() throws Exception {
        start();
        // Two chests side by side along x form one double chest, so locking either half must lock
        // both.
        Block left = block(0, 64, 0, Material.CHEST), right = block(1, 64, 0, Material.CHEST);
        // A tag named " LOCK ", with surrounding spaces and capitals, still locks, so the name is
        // compared after trimming and ignoring case. The right-click itself comes back cancelled.
        assertTrue(useTag(steve, left, " LOCK ").isCancelled());
        assertTrue(locked(left) && locked(right));
        assertEquals(steve.getUniqueId(), plugin.getLockUtil().getLockData(right).get().getOwnerUUID());
        // Each half gets its own row, so the database holds two rows for one double chest.
        assertEquals(2, rows().size());
        assertTrue(last(steve).contains("locked"));
        // The single tag in slot 0, the held slot, is used up.
        assertNull(steve.getInventory().getItem(0));
    }

    @Test
    void lockRefusesOtherBlocksAndLockedOnesAndTakesOneTagOfAStack() throws Exception {
        start();
        // A hopper is not in the default lockable list, so the tag is refused with "not lockable".
        useTag(steve, block(0, 64, 0, Material.HOPPER), "Lock");
        assertTrue(last(steve).contains("not lockable"));
        Block barrel = block(3, 64, 0, Material.BARREL);
        ItemStack tags = tag("Lock");
        // With a stack of 2, exactly one tag is taken, leaving 1 in the hand.
        tags.setAmount(2);
        steve.getInventory().setItemInMainHand(tags);
        server.rightClick(steve, barrel);
        assertEquals(1, tags.getAmount());
        useTag(alex, barrel, "Lock");
        // The refusal names the current owner, and the following assertion shows the row still
        // belongs to Steve.
        assertTrue(last(alex).contains("already locked by Steve"));
        assertEquals(steve.getUniqueId(), rows().get(0).getOwnerUUID());
    }

    @Test
    void ownerUnlocksBothHalves() throws Exception {
        start();
        // Trapped chests along z also join. Unlocking through the other half clears both rows and
        // both in-memory locks.
        Block left = block(0, 64, 0, Material.TRAPPED_CHEST), right = block(0, 64, 1, Material.TRAPPED_CHEST);
        useTag(steve, left, "Lock");
        useTag(steve, right, "Unlock");
        assertFalse(locked(left) || locked(right));
        assertTrue(rows().isEmpty());
        assertTrue(last(steve).contains("unlocked"));
    }

    @Test
    void unlockRefusesUnlockedBlocksAndOthersLocks() throws Exception {
        start();
        Block chest = block(0, 64, 0, Material.CHEST);
        useTag(alex, chest, "Unlock");
        assertTrue(last(alex).contains("not locked"));
        useTag(steve, chest, "Lock");
        useTag(alex, chest, "Unlock");
        assertTrue(last(alex).contains("not your lock"));
        assertTrue(locked(chest));
        assertEquals(1, rows().size());
        // This half is placed directly with setType, so no placement check runs and it joins
        // Steve's chest without a row of its own. Alex's lock attempt adds no row, and his unlock
        // attempt removes nothing.
        Block half = block(1, 64, 0, Material.CHEST);
        useTag(alex, half, "Lock");
        useTag(alex, half, "Unlock");
        assertTrue(locked(chest) && !locked(half));
        assertEquals(1, rows().size());
    }

    @Test
    void othersAreDeniedWhileOwnerAndAdminsPass() throws Exception {
        start();
        Block chest = block(0, 64, 0, Material.CHEST);
        useTag(steve, chest, "Lock");
        // With an empty hand, the right-click is a plain open attempt rather than a tag use.
        steve.getInventory().setItemInMainHand(null);
        assertFalse(server.rightClick(steve, chest).isCancelled());
        assertTrue(server.rightClick(alex, chest).isCancelled());
        assertTrue(last(alex).contains("denied"));
        // As op, Alex is let through, sees the bypass message, and the bypass is also written to
        // the log.
        alex.setOp(true);
        assertFalse(server.rightClick(alex, chest).isCancelled());
        assertTrue(last(alex).contains("Admin bypass"));
        assertTrue(logged("Admin Alex bypassed lock owned by Steve"));
    }

    @Test
    void onlyTheOwnerBreaksALockedBlockAndTheRowGoes() throws Exception {
        start();
        Block chest = block(0, 64, 0, Material.CHEST);
        useTag(steve, chest, "Lock");
        assertFalse(server.breakBlock(alex, chest));
        alex.setOp(true);
        // Being op does not allow breaking another player's lock while auto-remove is at its
        // default. Only the owner's break succeeds.
        assertFalse(server.breakBlock(alex, chest));
        assertTrue(locked(chest));
        assertTrue(server.breakBlock(steve, chest));
        // Settling lets the queued DELETE run before the rows are read.
        settle();
        assertTrue(rows().isEmpty());
    }

    @Test
    void adminBreakRemovesTheLockWhenConfigured() throws Exception {
        // With auto-remove enabled, an admin's break succeeds and also deletes the row.
        start("admin.auto-remove-lock-on-admin-break", true);
        Block chest = block(0, 64, 0, Material.CHEST);
        useTag(steve, chest, "Lock");
        alex.setOp(true);
        assertTrue(server.breakBlock(alex, chest));
        settle();
        assertTrue(rows().isEmpty());
        assertTrue(last(alex).contains("Admin bypass"));
    }

    /** Another plug-in that cancels every break and placement before LanlaVik sees it. */
    public static class Protector implements Listener {
        /**
         * LOW runs before NORMAL and higher priorities, so every later handler receives an event
         * that is already cancelled.
         */
        @EventHandler(priority = EventPriority.LOW)
        public void onBreak(BlockBreakEvent event) { event.setCancelled(true); }

        @EventHandler(priority = EventPriority.LOW)
        public void onPlace(BlockPlaceEvent event) { event.setCancelled(true); }
    }

    @Test
    void breaksAndPlacementsCancelledElsewhereLeaveTheLocksAsTheyWere() throws Exception {
        start("admin.auto-remove-lock-on-admin-break", true);
        Block chest = block(0, 64, 0, Material.CHEST);
        useTag(steve, chest, "Lock");
        server.getPluginManager().registerEvents(new Protector(), plugin);
        alex.setOp(true);
        // Even an op with auto-remove enabled leaves the lock in place when the break was
        // cancelled elsewhere, and so does the owner.
        assertFalse(server.breakBlock(alex, chest));
        assertTrue(locked(chest));
        assertFalse(server.breakBlock(steve, chest));
        assertTrue(locked(chest));
        // The shulker item carries Steve's UUID under the plug-in's owner key, as a dropped locked
        // shulker would. Its placement is cancelled, so no row may appear at x 5.
        ItemStack box = new ItemStack(Material.SHULKER_BOX);
        ItemMeta meta = box.getItemMeta();
        meta.getPersistentDataContainer().set(plugin.getLockUtil().getKeyOwnerUUID(),
                PersistentDataType.STRING, steve.getUniqueId().toString());
        box.setItemMeta(meta);
        assertFalse(server.placeBlock(steve, world.getBlockAt(5, 64, 0), box));
        settle();
        // Only the chest's row, at x 0, remains.
        assertEquals(List.of(0), rows().stream().map(LockData::getX).toList());
    }

    @Test
    void brokenShulkerCarriesItsLockToTheOwnersPlacement() throws Exception {
        start();
        Block box = block(0, 64, 0, Material.RED_SHULKER_BOX);
        useTag(steve, box, "Lock");
        // The owner's break removes the row at x 0 and moves Steve's UUID into the dropped item's
        // data under the owner key.
        server.breakBlock(steve, box);
        settle();
        ItemStack drop = world.getEntities().stream().filter(e -> e instanceof Item)
                .map(e -> ((Item) e).getItemStack()).findFirst().orElseThrow();
        assertEquals(steve.getUniqueId().toString(), drop.getItemMeta().getPersistentDataContainer()
                .get(plugin.getLockUtil().getKeyOwnerUUID(), PersistentDataType.STRING));
        Block byAlex = world.getBlockAt(5, 64, 0), bySteve = world.getBlockAt(8, 64, 0);
        // Alex places the dropped box first, and it stays unlocked. Only Steve's placement creates
        // a lock, and it becomes the single row, at x 8.
        server.placeBlock(alex, byAlex, drop);
        server.placeBlock(steve, bySteve, drop);
        settle();
        assertFalse(locked(byAlex));
        assertTrue(locked(bySteve));
        List<LockData> rows = rows();
        assertEquals(1, rows.size());
        assertEquals(8, rows.get(0).getX());
    }

    @Test
    void chestBesideAnothersLockedChestCannotBePlaced() throws Exception {
        start();
        useTag(steve, block(0, 64, 0, Material.CHEST), "Lock");
        // A chest at x 1 would join Steve's locked chest, so Alex's placement is refused and the
        // block stays air.
        assertFalse(server.placeBlock(alex, world.getBlockAt(1, 64, 0), new ItemStack(Material.CHEST)));
        assertEquals(Material.AIR, world.getBlockAt(1, 64, 0).getType());
        assertTrue(last(alex).contains("denied"));
        // A trapped chest does not join a plain chest, so Alex may place one on the other side.
        // The owner may extend his own chest along z.
        assertTrue(server.placeBlock(alex, world.getBlockAt(-1, 64, 0), new ItemStack(Material.TRAPPED_CHEST)));
        assertTrue(server.placeBlock(steve, world.getBlockAt(0, 64, 1), new ItemStack(Material.CHEST)));
    }
}
