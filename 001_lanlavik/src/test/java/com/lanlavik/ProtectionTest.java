/*
 * Checks each protection by building Bukkit events directly, firing them through the plugin
 * manager, and then reading the cancel flag, the changed block list, lock state or the last chat
 * line. Before each test a fresh server starts with default settings, and a stone wall is placed
 * next to the space where frames hang. lockedFrame and lockedChest give Steve a lock and fail
 * early if locking did not work. Unlocked frames and chests placed elsewhere act as controls, so
 * each check shows the lock and not the event type as the cause.
 */
package com.lanlavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlavik.models.LockData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.Hopper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.entity.Wither;
import org.bukkit.entity.minecart.HopperMinecart;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Item frame locks, and the explosion, hopper, piston, liquid, dispenser and spectator protection. */
class ProtectionTest extends PluginTestBase {

    /** A frame hangs in space (0,64,4) on the stone wall (0,64,5). */
    Block wall, space;

    @BeforeEach
    void setUp() throws Exception {
        // Every protection toggle keeps its value from the default config that start() copies.
        start();
        wall = block(0, 64, 5, Material.STONE);
        space = world.getBlockAt(0, 64, 4);
    }

    /** Fires the event, lets the database finish and tells whether the event was cancelled. */
    boolean cancelled(Event e) {
        // Settling after the event lets lock and unlock rows be written before rows() or the next
        // check.
        server.getPluginManager().callEvent(e);
        settle();
        return e.isCancelled();
    }

    /** The player right-clicks the frame with a name tag of that name, or an empty hand (null). */
    boolean click(Player p, ItemFrame f, String name) {
        p.getInventory().setItemInMainHand(name == null ? null : tag(name));
        // A true result means the plug-in cancelled the interaction, whether it locked the frame,
        // unlocked it or refused it.
        return cancelled(new PlayerInteractEntityEvent(p, f, EquipmentSlot.HAND));
    }

    ItemFrame frame(Block in) { return world.spawnItemFrame(in, BlockFace.SOUTH); }

    boolean locked(ItemFrame f) { return plugin.getLockUtil().isLocked(f); }

    /** Steve's frame on the wall, locked with his tag. */
    ItemFrame lockedFrame() {
        ItemFrame f = frame(space);
        click(steve, f, "Lock");
        assertTrue(locked(f));
        return f;
    }

    Block lockedChest(int x, int y, int z) {
        Block c = block(x, y, z, Material.CHEST);
        useTag(steve, c, "Lock");
        assertTrue(locked(c));
        return c;
    }

    // ── L8 item frames ───────────────────────────────────────────────────────

    @Test
    void tagsLockAndUnlockAFrameAndItsRow() {
        ItemFrame f = frame(space);
        // The locking click itself is cancelled.
        assertTrue(click(steve, f, "Lock"));
        assertTrue(locked(f));
        LockData row = rows().get(0);
        // The row stores the frame's own block (0,64,4), not the wall behind it.
        assertEquals(List.of(steve.getUniqueId(), 0, 64, 4),
                List.of(row.getOwnerUUID(), row.getX(), row.getY(), row.getZ()));

        assertTrue(click(steve, f, "Unlock"));
        assertFalse(locked(f));
        assertTrue(rows().isEmpty());
    }

    @Test
    void othersCannotUseOrDamageALockedFrame() {
        // The second frame, at (9,64,4), is never locked and serves as the control for every
        // check.
        ItemFrame f = lockedFrame(), open = frame(world.getBlockAt(9, 64, 4));
        assertTrue(click(alex, f, null));
        assertTrue(last(alex).contains("locked by Steve"), last(alex));
        // Both a player's attack and explosion damage to a locked frame are cancelled.
        assertTrue(cancelled(new EntityDamageByEntityEvent(alex, f, DamageCause.ENTITY_ATTACK)));
        assertTrue(cancelled(new EntityDamageEvent(f, DamageCause.BLOCK_EXPLOSION)));

        // The owner's empty-hand click goes through.
        assertFalse(click(steve, f, null));
        assertFalse(click(alex, open, null));
        assertFalse(cancelled(new EntityDamageByEntityEvent(alex, open, DamageCause.ENTITY_ATTACK)));
        assertFalse(cancelled(new EntityDamageEvent(open, DamageCause.BLOCK_EXPLOSION)));
    }

    @Test
    void onlyTheOwnerBreaksTheBlockALockedFrameHangsOn() {
        lockedFrame();
        // Breaking the wall that holds a locked frame is refused for Alex, and the wall stays
        // stone; Steve's break succeeds.
        assertFalse(server.breakBlock(alex, wall));
        assertEquals(Material.STONE, wall.getType());
        assertTrue(server.breakBlock(steve, wall));
    }

    // ── L9 explosions ────────────────────────────────────────────────────────

    @Test
    void explosionsLeaveLockedBlocksOutOfTheBlast() {
        Block chest = lockedChest(3, 64, 0), stone = block(5, 64, 0, Material.STONE);
        Entity tnt = world.addEntity(new Entity(stone.getLocation()));
        // Both lists are mutable copies because the listener removes locked blocks from them in
        // place; a List.of list would throw.
        EntityExplodeEvent byEntity = new EntityExplodeEvent(tnt, new ArrayList<>(List.of(chest, stone)));
        BlockExplodeEvent byBlock = new BlockExplodeEvent(stone, new ArrayList<>(List.of(chest, stone)));
        cancelled(byEntity);
        cancelled(byBlock);
        // Neither event is cancelled. The locked chest is simply removed from the blast, and the
        // stone still breaks.
        assertEquals(List.of(stone), byEntity.blockList());
        assertEquals(List.of(stone), byBlock.blockList());
    }

    @Test
    void aWitherCannotChangeALockedBlock() {
        Wither w = world.addEntity(new Wither(new Location(world, 3, 66, 0)));
        // The wither is stopped only at the locked chest; an unlocked chest at x 6 can still be
        // changed.
        assertTrue(cancelled(new EntityChangeBlockEvent(w, lockedChest(3, 64, 0))));
        assertFalse(cancelled(new EntityChangeBlockEvent(w, block(6, 64, 0, Material.CHEST))));
    }

    // ── L10 hoppers ──────────────────────────────────────────────────────────

    boolean move(Block chest, Inventory to) {
        Inventory from = ((Chest) chest.getState()).getInventory();
        return cancelled(new InventoryMoveItemEvent(from, new ItemStack(Material.DIAMOND), to));
    }

    static Inventory hopper(Block h) { return ((Hopper) h.getState()).getInventory(); }

    Inventory minecart() { return world.addEntity(new HopperMinecart(new Location(world, 3.5, 64, 0.5))).getInventory(); }

    @Test
    void theLockOwnersPlacedHopperDrainsTheLockedChest() {
        Block chest = lockedChest(3, 65, 0), h = world.getBlockAt(3, 64, 0);
        // Placing the hopper stores the placer's UUID in the hopper's block data under
        // hopper_placer.
        assertTrue(server.placeBlock(steve, h, new ItemStack(Material.HOPPER)));
        assertEquals(steve.getUniqueId().toString(), ((Hopper) h.getState()).getPersistentDataContainer()
                .get(new NamespacedKey(plugin, "hopper_placer"), PersistentDataType.STRING));
        // A move into the owner's own hopper is allowed.
        assertFalse(move(chest, hopper(h)));
    }

    @Test
    void noOtherDestinationDrainsALockedChest() {
        Block chest = lockedChest(3, 65, 0), alexs = world.getBlockAt(6, 64, 0);
        // Alex's hopper is refused, and so are a hopper with no placer data, set directly with
        // setType, and a hopper minecart. Only the unlocked chest may feed the minecart.
        server.placeBlock(alex, alexs, new ItemStack(Material.HOPPER));
        assertTrue(move(chest, hopper(alexs)));
        assertTrue(move(chest, hopper(block(3, 64, 0, Material.HOPPER))));
        assertTrue(move(chest, minecart()));
        assertFalse(move(block(9, 65, 0, Material.CHEST), minecart()));
    }

    // ── L11 pistons ──────────────────────────────────────────────────────────

    boolean piston(boolean extend, Block... moved) {
        // The piston stands far away at (20,60,20), so only the list of moved blocks decides the
        // outcome.
        Block p = block(20, 60, 20, Material.PISTON);
        List<Block> list = new ArrayList<>(List.of(moved));
        return cancelled(extend ? new BlockPistonExtendEvent(p, list) : new BlockPistonRetractEvent(p, list));
    }

    @Test
    void pistonsCannotMoveALockedBlock() {
        Block chest = lockedChest(3, 64, 0), stone = block(5, 64, 0, Material.STONE);
        // One locked block anywhere in the list cancels the whole push or pull.
        assertTrue(piston(true, stone, chest));
        assertTrue(piston(false, chest));
        assertFalse(piston(true, stone));
        assertFalse(piston(false, stone));
    }

    @Test
    void pistonsCannotMoveABlockHoldingOrBesideALockedFrame() {
        lockedFrame();
        frame(world.getBlockAt(9, 64, 4));
        // The wall holding the locked frame cannot be moved, and neither can the stone at (1,64,5)
        // beside it. The stone at (2,64,5), and the stone behind the unlocked frame at (9,64,5),
        // both move.
        assertTrue(piston(true, wall));
        assertTrue(piston(false, block(1, 64, 5, Material.STONE)));
        assertFalse(piston(true, block(2, 64, 5, Material.STONE)));
        assertFalse(piston(false, block(9, 64, 5, Material.STONE)));
    }

    // ── L12 liquids ──────────────────────────────────────────────────────────

    @Test
    void liquidsDoNotFlowOntoABlockHoldingOrCarryingALockedFrame() {
        lockedFrame();
        frame(world.getBlockAt(9, 64, 4));
        // The water source sits at (0,65,4), directly above the frame's space.
        Block water = block(0, 65, 4, Material.WATER);
        // Flow into the frame's space or into its wall is cancelled. Flow into (0,64,3), or into
        // the unlocked frame's space, is not.
        assertTrue(cancelled(new BlockFromToEvent(water, space)));
        assertTrue(cancelled(new BlockFromToEvent(water, wall)));
        assertFalse(cancelled(new BlockFromToEvent(water, world.getBlockAt(0, 64, 3))));
        assertFalse(cancelled(new BlockFromToEvent(water, world.getBlockAt(9, 64, 4))));
    }

    // ── L13 dispensers ───────────────────────────────────────────────────────

    boolean dispense(int x, int y, int z, BlockFace facing, Material item) {
        Block d = world.getBlockAt(x, y, z);
        d.setType(Material.DISPENSER, facing);
        return cancelled(new BlockDispenseEvent(d, new ItemStack(item)));
    }

    @Test
    void liquidBucketsDispensedAtOrBesideALockedFrameAreCancelled() {
        lockedFrame();
        // The east-facing dispenser at (-1,64,4) aims into the frame's space, and the up-facing
        // one at (0,62,4) aims at (0,63,4), just below it; both liquid buckets are cancelled. A
        // diamond, or a bucket aimed at (-2,64,4) from the dispenser at (-3,64,4), passes.
        assertTrue(dispense(-1, 64, 4, BlockFace.EAST, Material.WATER_BUCKET));
        assertTrue(dispense(0, 62, 4, BlockFace.UP, Material.LAVA_BUCKET));
        assertFalse(dispense(-1, 64, 4, BlockFace.EAST, Material.DIAMOND));
        assertFalse(dispense(-3, 64, 4, BlockFace.EAST, Material.WATER_BUCKET));
    }

    // ── L14 spectators ───────────────────────────────────────────────────────

    @Test
    void spectatorsOpenALockedContainerOnlyAsOwnerOrAdmin() {
        Inventory inv = ((Chest) lockedChest(3, 64, 0).getState()).getInventory();
        alex.setGameMode(GameMode.SPECTATOR);
        steve.setGameMode(GameMode.SPECTATOR);
        // Spectator mode does not bypass the lock. Alex is refused with the owner's name, while
        // Steve as owner, and Alex once he is op, may open the chest.
        assertTrue(cancelled(new InventoryOpenEvent(alex, inv)));
        assertTrue(last(alex).contains("locked by Steve"), last(alex));
        assertFalse(cancelled(new InventoryOpenEvent(steve, inv)));
        alex.setOp(true);
        assertFalse(cancelled(new InventoryOpenEvent(alex, inv)));
    }
}
