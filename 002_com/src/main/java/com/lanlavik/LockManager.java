/*
 * Decides whether a chest is locked, and who may open it, by reading the signs attached to it.
 * reloadKeywords fills the shared keyword set from config, and isLockKeyword matches against that
 * set. findLockSign expands a chest into its halves with getChestParts and tests neighbouring
 * blocks through signIfLocking and isSignAttachedTo. canAccess, isProtectedBlock and isLocked all
 * build on findLockSign, reading owner and trusted names from the front of the sign it returns.
 */
package com.lanlavik;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.WallSign;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Player;
import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Core lock engine.
 *
 * A chest is "locked" when a recognised lock sign is attached to one
 * of its face blocks (top / sides). A sign is recognised
 * as a lock when its first line reads one of the configured lock keywords
 * (case-insensitive, default "[lock]" / "[locked]").
 *
 * Sign convention (lines 1-indexed, matching in-game display):
 *   line 1  -> lock keyword
 *   line 2  -> owner (required)
 *   line 3  -> trusted user #1 (optional)
 *   line 4  -> trusted user #2 (optional)
 */
public final class LockManager {

    /**
     * This order, after the face above, decides which sign wins when several lock signs touch one
     * chest; the face below is never searched.
     */
    private static final BlockFace[] HORIZONTAL = {
        BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST
    };

    private final LanlaVikPlugin plugin;
    /**
     * Stored trimmed and lower-cased, so isLockKeyword can compare a sign line that has been
     * normalised the same way.
     */
    private final Set<String> lockKeywords = new HashSet<>();

    public LockManager(LanlaVikPlugin plugin) {
        this.plugin = plugin;
    }

    public void reloadKeywords() {
        lockKeywords.clear();
        List<String> configured = plugin.getConfig().getStringList("lock-keywords");
        for (String s : configured) {
            if (s != null && !s.isEmpty()) {
                // Because config entries are normalised like sign lines, a config value of "[Lock]
                // " matches "[LOCK]" written on a sign.
                lockKeywords.add(s.trim().toLowerCase(Locale.ROOT));
            }
        }
        // A missing or empty list falls back to the two defaults, so after a reload the set is
        // never empty.
        if (lockKeywords.isEmpty()) {
            lockKeywords.add("[lock]");
            lockKeywords.add("[locked]");
        }
    }

    public boolean isLockKeyword(String line) {
        if (line == null) return false;
        // Colour codes are removed before trimming and lower-casing, so a coloured " [LOCK] "
        // still reduces to "[lock]".
        return lockKeywords.contains(ChatColor.stripColor(line).trim().toLowerCase(Locale.ROOT));
    }

    public boolean isChest(Block block) {
        if (block == null) return false;
        Material m = block.getType();
        return m == Material.CHEST || m == Material.TRAPPED_CHEST;
    }

    public boolean isSign(Block block) {
        if (block == null) return false;
        return Tag.SIGNS.isTagged(block.getType()) || Tag.WALL_SIGNS.isTagged(block.getType());
    }

    /** Returns the chest block plus, if it's part of a double chest, the other half. */
    public List<Block> getChestParts(Block chest) {
        // The list is empty for a non-chest, has one element for a single chest and two for a
        // double chest, and the given block always comes first.
        List<Block> parts = new ArrayList<>(2);
        if (!isChest(chest)) return parts;
        parts.add(chest);
        BlockState state = chest.getState();
        if (state instanceof Chest c) {
            Inventory inv = c.getInventory();
            if (inv instanceof DoubleChestInventory dci) {
                InventoryHolder leftHolder = dci.getLeftSide().getHolder();
                InventoryHolder rightHolder = dci.getRightSide().getHolder();
                Block leftBlock = leftHolder instanceof Chest lc ? lc.getBlock() : null;
                Block rightBlock = rightHolder instanceof Chest rc ? rc.getBlock() : null;
                // The partner is whichever half is not the given block; if the partner's holder is
                // not a Chest, other is null and the list keeps only the given block.
                Block other = chest.equals(leftBlock) ? rightBlock : leftBlock;
                if (other != null && !parts.contains(other)) parts.add(other);
            }
        }
        return parts;
    }

    /**
     * Searches for a valid lock sign attached to any face of the chest.
     * Returns the sign (BlockState Sign) or null.
     */
    public Sign findLockSign(Block chest) {
        if (!isChest(chest)) return null;
        // The halves are searched in getChestParts order, so the given half's signs are checked
        // before its partner's, and the first match is returned.
        for (Block part : getChestParts(chest)) {
            Sign top = signIfLocking(part.getRelative(BlockFace.UP), part);
            if (top != null) return top;
            for (BlockFace face : HORIZONTAL) {
                Sign side = signIfLocking(part.getRelative(face), part);
                if (side != null) return side;
            }
        }
        return null;
    }

    private Sign signIfLocking(Block signBlock, Block chest) {
        if (!isSign(signBlock)) return null;
        BlockState state = signBlock.getState();
        if (!(state instanceof Sign sign)) return null;
        // A lock sign that merely sits next to the chest, for example a wall sign hanging on
        // another block, does not count.
        if (!isSignAttachedTo(signBlock, chest)) return null;
        // Only the first line of the front side is read, so keyword text on the back never locks a
        // chest.
        String line0 = sign.getSide(Side.FRONT).getLine(0);
        if (isLockKeyword(line0)) return sign;
        return null;
    }

    public boolean isSignAttachedTo(Block signBlock, Block chest) {
        if (signBlock == null || chest == null) return false;
        BlockData data = signBlock.getBlockData();
        if (data instanceof WallSign ws) {
            // A wall sign is supported by the block opposite its facing; a sign facing NORTH hangs
            // on the block to its SOUTH.
            Block attached = signBlock.getRelative(ws.getFacing().getOppositeFace());
            return attached.equals(chest);
        }
        // A standing sign is attached only when the chest is directly beneath it, that is, when it
        // stands on the chest's top face.
        if (Tag.STANDING_SIGNS.isTagged(signBlock.getType())) {
            return signBlock.getRelative(BlockFace.DOWN).equals(chest);
        }
        return false;
    }

    /** Returns the chest a sign is attached to, or null. */
    public Block getChestForSign(Block signBlock) {
        if (!isSign(signBlock)) return null;
        BlockData data = signBlock.getBlockData();
        Block candidate = null;
        if (data instanceof WallSign ws) {
            candidate = signBlock.getRelative(ws.getFacing().getOppositeFace());
        } else if (Tag.STANDING_SIGNS.isTagged(signBlock.getType())) {
            candidate = signBlock.getRelative(BlockFace.DOWN);
        }
        // This applies the same support rule as isSignAttachedTo, but also requires that the
        // supporting block is a chest.
        return candidate != null && isChest(candidate) ? candidate : null;
    }

    /** Owner is line 2 (index 1). Returns null if absent/empty. */
    public String getOwner(Sign sign) {
        if (sign == null) return null;
        String line = sign.getSide(Side.FRONT).getLine(1);
        if (line == null) return null;
        // A line holding only colour codes or spaces reduces to empty and counts as having no
        // owner.
        String clean = ChatColor.stripColor(line).trim();
        return clean.isEmpty() ? null : clean;
    }

    /** Trusted users occupy lines 3 and 4 (indexes 2 and 3). */
    public Set<String> getTrusted(Sign sign) {
        Set<String> result = new HashSet<>();
        if (sign == null) return result;
        for (int i = 2; i <= 3; i++) {
            String line = sign.getSide(Side.FRONT).getLine(i);
            if (line != null) {
                String name = ChatColor.stripColor(line).trim();
                if (!name.isEmpty()) result.add(name);
            }
        }
        return result;
    }

    public boolean canAccess(Player player, Block chest) {
        Sign sign = findLockSign(chest);
        // An unlocked chest is open to everyone, and this is checked before any permission lookup.
        if (sign == null) return true;
        if (player.hasPermission("lanlavik.bypass")) return true;
        String name = player.getName();
        String owner = getOwner(sign);
        // The name comparison ignores case, so an owner written as "steve" matches a player named
        // "Steve".
        if (owner != null && owner.equalsIgnoreCase(name)) return true;
        for (String trusted : getTrusted(sign)) {
            if (trusted.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /** A block is "protected" when it is a locked chest or the lock sign of one. */
    public boolean isProtectedBlock(Block block) {
        if (block == null) return false;
        if (isChest(block) && findLockSign(block) != null) return true;
        // A sign counts as protected only if it is the exact sign findLockSign picks for its
        // chest. A second lock sign on the same chest that is found later is therefore not
        // reported as protected.
        if (isSign(block)) {
            Block chest = getChestForSign(block);
            if (chest != null) {
                Sign s = findLockSign(chest);
                if (s != null && s.getBlock().equals(block)) return true;
            }
        }
        return false;
    }

    public boolean isLocked(Block chest) {
        return findLockSign(chest) != null;
    }

    /**
     * For a double chest the left half's block is returned, or the right half's if the left is not
     * a Chest. findLockSign expands either half to both halves anyway.
     */
    public Block resolveChestBlock(InventoryHolder holder) {
        if (holder instanceof Chest c) return c.getBlock();
        if (holder instanceof DoubleChest dc) {
            InventoryHolder left = dc.getLeftSide();
            if (left instanceof Chest lc) return lc.getBlock();
            InventoryHolder right = dc.getRightSide();
            if (right instanceof Chest rc) return rc.getBlock();
        }
        return null;
    }
}
