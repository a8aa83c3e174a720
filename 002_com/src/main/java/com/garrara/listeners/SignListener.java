package com.garrara.listeners;

import com.garrara.LockManager;
import com.garrara.GarraRaPlugin;
import com.garrara.util.Messages;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;

/**
 * Enforces sign-edit rules:
 * <p>
 * <ul>
 * <li>Once a lock sign exists on a chest, only its owner (or garrara.bypass)
 *     may edit any of its lines. The owner line is force-restored if it changes
 *     (unless bypass), the [Lock] keyword is force-restored if removed, and it is
 *     normalized when normalize-keyword is on.</li>
 * <li>When a player sets up a new lock sign on a free chest, the keyword is
 *     normalized to [Lock] if configured and they must keep their own name on the
 *     owner line (auto-fixed unless they have bypass).</li>
 * </ul>
 */
public final class SignListener implements Listener {

    private final GarraRaPlugin plugin;
    private final LockManager lockManager;

    public SignListener(GarraRaPlugin plugin) {
        this.plugin = plugin;
        this.lockManager = plugin.lockManager();
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onSignChange(SignChangeEvent event) {
        Player player = event.getPlayer();
        Block signBlock = event.getBlock();
        BlockState state = signBlock.getState();
        if (!(state instanceof Sign signState)) return;

        // The lock state is taken from the sign as it is now, before this edit, so an owner check
        // cannot be dodged by rewriting line 1 in the same edit.
        String existingLine0 = signState.getSide(Side.FRONT).getLine(0);
        String existingOwner = lockManager.getOwner(signState);
        boolean wasLockSign = lockManager.isLockKeyword(existingLine0) && existingOwner != null;

        if (wasLockSign) {
            handleLockSignEdit(event, player, existingOwner);
            return;
        }
        // New locks are only created from the front side.
        if (event.getSide() != Side.FRONT) return;

        String newLine0 = event.getLine(0);
        if (newLine0 == null || !lockManager.isLockKeyword(newLine0)) return;

        handleNewLockAttempt(event, player, signBlock);
    }

    /**
     * Non-owners without bypass cannot edit either side. An owner keeps the owner line, and the
     * keyword is always written back as [Lock], whether it was removed or normalized.
     */
    private void handleLockSignEdit(SignChangeEvent event, Player player, String currentOwner) {
        boolean isOwner = currentOwner.equalsIgnoreCase(player.getName());
        boolean bypass = player.hasPermission("garrara.bypass");

        if (!isOwner && !bypass) {
            event.setCancelled(true);
            Messages.send(plugin, player, "cannot-edit-sign");
            return;
        }
        if (event.getSide() != Side.FRONT) return;

        // Colour codes and spaces are stripped so that "&aName " still matches the owner.
        String newOwner = stripClean(event.getLine(1));
        if (!newOwner.equalsIgnoreCase(currentOwner) && !bypass) {
            event.setLine(1, currentOwner);
        }
        String line0 = event.getLine(0);
        if (line0 == null || !lockManager.isLockKeyword(line0)) {
            event.setLine(0, "[Lock]");
        } else if (plugin.getConfig().getBoolean("normalize-keyword", true)) {
            event.setLine(0, "[Lock]");
        }
    }

    /**
     * On refusal, line 1 is blanked rather than the event being cancelled, so the sign is placed
     * as plain text and does not lock anything.
     */
    private void handleNewLockAttempt(SignChangeEvent event, Player player, Block signBlock) {
        if (!player.hasPermission("garrara.use")) {
            event.setLine(0, "");
            Messages.send(plugin, player, "no-permission");
            return;
        }
        Block chest = lockManager.getChestForSign(signBlock);
        if (chest == null) {
            event.setLine(0, "");
            return;
        }
        Sign existing = lockManager.findLockSign(chest);
        // A second sign on a chest that already has one is allowed only for the same owner or
        // bypass; re-editing the sign itself is not a second sign.
        if (existing != null && !existing.getBlock().equals(signBlock)) {
            String owner = lockManager.getOwner(existing);
            boolean sameOwner = owner != null && owner.equalsIgnoreCase(player.getName());
            if (!sameOwner && !player.hasPermission("garrara.bypass")) {
                event.setLine(0, "");
                Messages.send(plugin, player, "not-authorized");
                return;
            }
        }
        if (plugin.getConfig().getBoolean("normalize-keyword", true)) {
            event.setLine(0, "[Lock]");
        }
        String line1 = event.getLine(1);
        String clean = stripClean(line1);
        // An empty owner line is filled with the placer's name; another name is kept only with
        // bypass.
        if (clean.isEmpty()) {
            event.setLine(1, player.getName());
        } else if (!clean.equalsIgnoreCase(player.getName())) {
            if (!player.hasPermission("garrara.bypass")) {
                event.setLine(1, player.getName());
            }
        }
        Messages.send(plugin, player, "locked-created");
    }

    private static String stripClean(String s) {
        if (s == null) return "";
        return ChatColor.stripColor(s).trim();
    }
}
