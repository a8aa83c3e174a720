package com.garrara;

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
 * Centralized logic for everything related to chest protection:
 * looking up signs attached to chests, parsing owner / trusted lines,
 * resolving chest blocks from event holders (single + double chests),
 * and answering the "can this player open this chest?" question.
 */
public final class LockManager {

    /** Block faces considered for sign-to-chest attachment. */
    private static final BlockFace[] HORIZONTAL = {
            BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST
    };

    private final GarraRaPlugin plugin;
    private final Set<String> lockKeywords = new HashSet<>();

    public LockManager(GarraRaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Must run before any keyword check; with an empty set no sign would count as a lock.
     */
    public void reloadKeywords() {
        lockKeywords.clear();
        List<String> configured = plugin.getConfig().getStringList("lock-keywords");
        for (String s : configured) {
            if (s == null || s.isEmpty()) continue;
            // Stored trimmed and lower-cased to match the normalisation in isLockKeyword.
            lockKeywords.add(s.trim().toLowerCase(Locale.ROOT));
        }
        // An empty or all-blank list falls back to [lock] and [locked].
        if (lockKeywords.isEmpty()) {
            lockKeywords.add("[lock]");
            lockKeywords.add("[locked]");
        }
    }

    /** True if the supplied line contains, after trim and color strip, an accepted keyword. */
    public boolean isLockKeyword(String line) {
        if (line == null) return false;
        // The line must equal a keyword exactly after stripping, so "[Lock] x" is not a keyword.
        String clean = ChatColor.stripColor(line).trim().toLowerCase(Locale.ROOT);
        return lockKeywords.contains(clean);
    }

    /** True if the given block is one of the supported chest materials. */
    public boolean isChest(Block block) {
        if (block == null) return false;
        Material m = block.getType();
        return m == Material.CHEST || m == Material.TRAPPED_CHEST;
    }

    public boolean isSign(Block block) {
        if (block == null) return false;
        return Tag.SIGNS.isTagged(block.getType()) || Tag.WALL_SIGNS.isTagged(block.getType());
    }

    /**
     * Returns the given chest block plus the other half if it is part of a
     * double chest. Returns an empty list if the block is not a chest.
     */
    public List<Block> getChestParts(Block chest) {
        List<Block> parts = new ArrayList<>(2);
        // The given block is always first in the list, which findLockSign relies on to check it
        // before the other half.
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
                // The other half is whichever side is not the given block.
                Block other = chest.equals(leftBlock) ? rightBlock : leftBlock;
                if (other != null && !parts.contains(other)) parts.add(other);
            }
        }
        return parts;
    }

    /**
     * Looks for a sign with a valid lock keyword attached to this chest or to
     * the other half of a double chest. A sign standing directly on top or
     * hanging on any of the four horizontal sides counts.
     */
    public Sign findLockSign(Block chest) {
        // Scan order is the top then north, south, east, west of each part; the first match wins,
        // so with several lock signs only that one's owner and trusted lines apply.
        if (!isChest(chest)) return null;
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
        // A sign merely next to the chest but attached elsewhere is ignored.
        if (!isSignAttachedTo(signBlock, chest)) return null;
        String line0 = sign.getSide(Side.FRONT).getLine(0);
        if (!isLockKeyword(line0)) return null;
        return sign;
    }

    /**
     * Returns whether the supplied sign is a wall sign hanging on the chest,
     * or a standing sign placed on top of the chest.
     */
    public boolean isSignAttachedTo(Block signBlock, Block chest) {
        if (signBlock == null || chest == null) return false;
        BlockData data = signBlock.getBlockData();
        // A wall sign's attached block lies opposite its facing.
        if (data instanceof WallSign ws) {
            Block attached = signBlock.getRelative(ws.getFacing().getOppositeFace());
            return attached.equals(chest);
        }
        // Top sign on chest.
        if (Tag.STANDING_SIGNS.isTagged(signBlock.getType())) {
            return signBlock.getRelative(BlockFace.DOWN).equals(chest);
        }
        return false;
    }

    /**
     * Returns the chest attached to a given sign, or null if the sign is not on a
     * chest.
     */
    public Block getChestForSign(Block signBlock) {
        if (!isSign(signBlock)) return null;
        BlockData data = signBlock.getBlockData();
        Block candidate = null;
        if (data instanceof WallSign ws) {
            candidate = signBlock.getRelative(ws.getFacing().getOppositeFace());
        } else if (Tag.STANDING_SIGNS.isTagged(signBlock.getType())) {
            candidate = signBlock.getRelative(BlockFace.DOWN);
        }
        // Only chest materials count as an attachment target.
        return candidate != null && isChest(candidate) ? candidate : null;
    }

    /**
     * Returns the owner (line index 1) of the supplied sign, stripped of color
     * codes and trimmed. Empty / missing returns null.
     */
    public String getOwner(Sign sign) {
        if (sign == null) return null;
        String line = sign.getSide(Side.FRONT).getLine(1);
        if (line == null) return null;
        String clean = ChatColor.stripColor(line).trim();
        return clean.isEmpty() ? null : clean;
    }

    /** Trusted player names as written on lines 2 and 3 of the supplied sign. */
    public Set<String> getTrusted(Sign sign) {
        Set<String> result = new HashSet<>();
        if (sign == null) return result;
        // Only indices 2 and 3 are read, so at most two trusted names, and only from the front
        // face.
        for (int i = 2; i <= 3; i++) {
            String line = sign.getSide(Side.FRONT).getLine(i);
            if (line == null) continue;
            String name = ChatColor.stripColor(line).trim();
            if (!name.isEmpty()) result.add(name);
        }
        return result;
    }

    /**
     * Determines whether the supplied player is allowed to open the chest. Logic:
     * <ol>
     *   <li>If there is no lock sign, the chest is not protected — anyone may
     *       open it.</li>
     *   <li>If the player has the bypass permission, allow.</li>
     *   <li>If the player name (case-insensitive) matches the owner, allow.</li>
     *   <li>If the player name matches any trusted player, allow.</li>
     *   <li>Otherwise, deny.</li>
     * </ol>
     */
    public boolean canAccess(Player player, Block chest) {
        Sign sign = findLockSign(chest);
        if (sign == null) return true;
        // Bypass is checked after the sign lookup, so unlocked chests never consult permissions.
        if (player.hasPermission("garrara.bypass")) return true;
        String name = player.getName();
        String owner = getOwner(sign);
        if (owner != null && owner.equalsIgnoreCase(name)) return true;
        for (String trusted : getTrusted(sign)) {
            if (trusted.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    /** Convenience: does this block count as "part of" a locked chest claim? */
    public boolean isProtectedBlock(Block block) {
        if (block == null) return false;
        // A chest counts as protected when either of its halves carries a lock sign.
        if (isChest(block) && findLockSign(block) != null) return true;
        // A sign placed on a protected chest is also part of the claim.
        if (isSign(block)) {
            Block chest = getChestForSign(block);
            if (chest != null) {
                Sign s = findLockSign(chest);
                // A sign on a locked chest is protected only if it is the sign findLockSign
                // selects; extra signs are not.
                if (s != null && s.getBlock().equals(block)) return true;
            }
        }
        return false;
    }

    public boolean isLocked(Block chest) {
        return findLockSign(chest) != null;
    }

    /**
     * Returns null for any holder that is not a chest, so callers treat it as unlocked.
     */
    public Block resolveChestBlock(InventoryHolder holder) {
        if (holder instanceof Chest c) return c.getBlock();
        if (holder instanceof DoubleChest dc) {
            // Return the left side as canonical, falling back to the right side.
            InventoryHolder left = dc.getLeftSide();
            if (left instanceof Chest lc) return lc.getBlock();
            InventoryHolder right = dc.getRightSide();
            if (right instanceof Chest rc) return rc.getBlock();
        }
        return null;
    }
}
