package com.lanlavik.commands;

import com.lanlavik.LanlaVik;
import com.lanlavik.Constants;
import com.lanlavik.database.DatabaseManager;
import com.lanlavik.models.LockData;
import com.lanlavik.utils.LockUtil;
import com.lanlavik.utils.MessageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /unlockall <player> — removes all chest locks belonging to the specified player.
 * Requires {@code lanlavik.admin} permission.
 *
 * <p>Sequence:
 * <ol>
 *   <li>Load all locks from the database.</li>
 *   <li>Delete all rows belonging to the target UUID.</li>
 *   <li>For each removed lock whose chunk is currently loaded, remove the
 *       block's PDC lock.</li>
 * </ol>
 */
public final class UnlockAllCommand implements CommandExecutor {

    private final LanlaVik plugin;
    private final DatabaseManager db;
    private final LockUtil lockUtil;
    private final MessageUtil msg;

    public UnlockAllCommand(LanlaVik plugin) {
        this.plugin   = plugin;
        this.db       = plugin.getDatabaseManager();
        this.lockUtil = plugin.getLockUtil();
        this.msg      = plugin.getMessageUtil();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                             String label, String[] args) {

        if (!sender.hasPermission(Constants.PERM_ADMIN)) {
            msg.send(sender, "no-permission");
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage("/unlockall <player>");
            return true;
        }

        String targetName = args[0];

        // Load all locks so we can resolve the player by name and clean up PDC
        db.getAllLocks(allLocks -> {
            // Find the target by their last-known name in the lock records
            UUID targetUUID = null;
            String resolvedName = null;
            for (LockData data : allLocks) {
                // Names match ignoring case, and the first record found wins, so with duplicate
                // names the UUID of that record is used.
                if (data.getOwnerName().equalsIgnoreCase(targetName)) {
                    targetUUID   = data.getOwnerUUID();
                    resolvedName = data.getOwnerName();
                    break;
                }
            }

            if (targetUUID == null) {
                msg.send(sender, "unlockall-not-found",
                        Map.of("player", targetName));
                return;
            }

            final UUID  finalUUID = targetUUID;
            final String finalName = resolvedName;

            // Collect all locks of the target to clean up from PDC
            List<LockData> toRemove = new ArrayList<>();
            for (LockData data : allLocks) {
                if (data.getOwnerUUID().equals(finalUUID)) {
                    toRemove.add(data);
                }
            }

            db.removeAllLocksByUUID(finalUUID, count -> {
                // Clean up PDC for blocks in loaded chunks
                for (LockData lockData : toRemove) {
                    World world = Bukkit.getWorld(lockData.getBlockWorld());
                    if (world == null) continue;
                    // Shifting right by 4 turns a block coordinate into its chunk: x = -17 gives
                    // chunk -2, unlike dividing by 16, which gives -1.
                    int chunkX = lockData.getX() >> 4;
                    int chunkZ = lockData.getZ() >> 4;
                    // Unloaded chunks are skipped to avoid loading them; their PDC is left as is.
                    if (!world.isChunkLoaded(chunkX, chunkZ)) continue;

                    Block block = world.getBlockAt(
                            lockData.getX(), lockData.getY(), lockData.getZ());
                    if (lockUtil.isLocked(block)) {
                        lockUtil.removeLock(block);
                    }
                }

                // count comes from the database delete, so it can differ from toRemove.size() if
                // rows changed in between.
                msg.send(sender, "unlockall-success",
                        Map.of("player", finalName,
                               "count",  String.valueOf(count)));
                plugin.getLogger().info("[LanlaVik] " + sender.getName()
                        + " removed " + count + " lock(s) belonging to " + finalName);
            });
        });

        return true;
    }
}
