package com.lanlavik.listeners;

import com.lanlavik.LanlaVikPlugin;
import com.lanlavik.LockManager;
import com.lanlavik.util.Messages;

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
 * Enforces:
 * <ul>
 *   <li>Only owners can modify lock signs.</li>
 *   <li>Line 2 (owner) cannot be changed without admin bypass—no taking
 *       someone else's chest by editing the owner name.</li>
 *   <li>Lines 3 and 4 (trusted players) can be added / removed by the owner.</li>
 *   <li>The {@code [Lock]} keyword sign is only valid attached to a chest.</li>
 * </ul>
 */
public final class SignListener implements Listener {

    private final LanlaVikPlugin plugin;
    private final LockManager lockManager;

    public SignListener(LanlaVikPlugin plugin) {
        this.plugin = plugin;
        this.lockManager = plugin.lockManager();
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onSignChange(SignChangeEvent event) {
        Player player = event.getPlayer();
        Block signBlock = event.getBlock();
        BlockState state = signBlock.getState();
        if (!(state instanceof Sign signState)) return;

        // Lock status comes from the sign's current front face, before this edit is applied.
        String existingLine0 = signState.getSide(Side.FRONT).getLine(0);
        String existingOwner = lockManager.getOwner(signState);
        // A keyword without an owner is treated as a fresh sign, so anyone may claim it through
        // the new-lock path.
        boolean wasLockSign = lockManager.isLockKeyword(existingLine0) && existingOwner != null;

        if (wasLockSign) {
            // Sign already carries the keyword and an owner. Editing it must
            // preserve the owner line unless the actor bypasses.
            handleLockSignEdit(event, player, existingOwner);
        } else {
            // Either a fresh sign or a sign that had the keyword but no owner.
            // Only the front face is meaningful — lock lookups check only FRONT,
            // so a lock keyword on the back never locks anything.
            if (event.getSide() != Side.FRONT) return;
            // Null means the line was left blank on this edit.
            String newLine0 = event.getLine(0);
            if (newLine0 != null && lockManager.isLockKeyword(newLine0)) {
                handleNewLockAttempt(event, player, signBlock);
            }
        }
    }

    /**
     * Editing an existing lock sign. Block any modification of line index 1
     * unless the actor is the owner or has the bypass permission.
     */
    private void handleLockSignEdit(SignChangeEvent event, Player player, String currentOwner) {
        // Owner matching ignores case, consistent with the access check.
        boolean isOwner = currentOwner.equalsIgnoreCase(player.getName());
        boolean bypass = player.hasPermission("lanlavik.bypass");
        if (!isOwner && !bypass) {
            event.setCancelled(true);
            Messages.send(plugin, player, "cannot-edit-sign");
            return;
        }

        // Only the front face carries the owner/trusted slots; back-face
        // edits cannot affect protection so leave them alone.
        if (event.getSide() != Side.FRONT) return;

        // Owner actor or bypass actor: enforce owner integrity in the edit.
        String newOwner = stripClean(event.getLine(1));
        // Comparison is made on the color-stripped, trimmed line, so only recoloring the owner
        // name counts as unchanged.
        if (!newOwner.equalsIgnoreCase(currentOwner)) {
            if (!bypass) {
                // Force the owner back to preserve identity — neither change
                // nor clear is allowed to the owner line.
                event.setLine(1, currentOwner);
            }
            // With bypass, the admin's line-1 change is accepted as-is.
        }

        // Always keep the keyword on line 0 for owners/admins so the sign keeps
        // working.
        String line0 = event.getLine(0);
        // A missing or removed keyword is restored; a valid one is rewritten only when
        // normalize-keyword is on.
        if (line0 == null || !lockManager.isLockKeyword(line0)) {
            event.setLine(0, "[Lock]");
        } else if (plugin.getConfig().getBoolean("normalize-keyword", true)) {
            event.setLine(0, "[Lock]");
        }
    }

    /**
     * A new sign is being created with the keyword on its first line.
     * Verify the player has the right to use the plugin, the sign is attached
     * to a chest the user can lock, and copies the player's name onto line 2.
     */
    private void handleNewLockAttempt(SignChangeEvent event, Player player, Block signBlock) {
        // Without permission the keyword is blanked, so the sign is written but never locks
        // anything.
        if (!player.hasPermission("lanlavik.use")) {
            event.setLine(0, "");
            Messages.send(plugin, player, "no-permission");
            return;
        }

        Block chest = lockManager.getChestForSign(signBlock);
        if (chest == null) {
            // Sign is not attached to a chest — clear the keyword.
            event.setLine(0, "");
            return;
        }

        // Even a brand-new sign cannot stomp an existing lock claim unless
        // the actor IS the existing owner or has bypass.
        Sign existing = lockManager.findLockSign(chest);
        // Re-editing the chest's own lock sign is not treated as a competing claim.
        if (existing != null && !existing.getBlock().equals(signBlock)) {
            String owner = lockManager.getOwner(existing);
            // A null owner on the existing sign never matches, so only bypass can add a sign
            // there.
            boolean sameOwner = owner != null && owner.equalsIgnoreCase(player.getName());
            if (!sameOwner && !player.hasPermission("lanlavik.bypass")) {
                event.setLine(0, "");
                Messages.send(plugin, player, "not-authorized");
                return;
            }
        }

        // At this point the placer is either creating a brand-new lock on an
        // unlocked chest or adding a sign to a lock that they own (or have
        // bypass on). Normalize line 0 to the canonical [Lock] keyword so any
        // colored / case-mangled variant is written into the sign deterministically.
        if (plugin.getConfig().getBoolean("normalize-keyword", true)) {
            event.setLine(0, "[Lock]");
        }

        // Force owner = placer. Players cannot create locks claiming someone else.
        String line1 = event.getLine(1);
        String clean = stripClean(line1);
        // A blank owner line is filled with the placer's name, so a new lock always has an owner.
        if (clean.isEmpty()) {
            event.setLine(1, player.getName());
        } else if (!clean.equalsIgnoreCase(player.getName())) {
            // Bypass holders may create a lock in another player's name.
            if (!player.hasPermission("lanlavik.bypass")) {
                event.setLine(1, player.getName());
            }
        }

        Messages.send(plugin, player, "locked-created");
    }

    /**
     * Null becomes empty so callers can compare without null checks.
     */
    private static String stripClean(String s) {
        if (s == null) return "";
        return ChatColor.stripColor(s).trim();
    }
}
