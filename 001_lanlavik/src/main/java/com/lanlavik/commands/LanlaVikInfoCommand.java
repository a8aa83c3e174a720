/*
 * Handles /clinfo for players: it finds the block in sight within five blocks, asks LockUtil
 * whether it is locked and for its record, then sends the owner name and lock date. Console
 * senders get a plain text refusal. Every path returns true, so Bukkit never shows the usage text.
 */
package com.lanlavik.commands;

import com.lanlavik.LanlaVik;
import com.lanlavik.models.LockData;
import com.lanlavik.utils.LockUtil;
import com.lanlavik.utils.MessageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Optional;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /clinfo — shows who owns the locked container the player is looking at.
 */
public final class LanlaVikInfoCommand implements CommandExecutor {

    /**
     * The range is cast to int before each ray trace, which gives a reach of 5 blocks.
     */
    private static final double MAX_RANGE = 5.0;
    private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private final LockUtil lockUtil;
    private final MessageUtil msg;

    public LanlaVikInfoCommand(LanlaVik plugin) {
        this.lockUtil = plugin.getLockUtil();
        this.msg      = plugin.getMessageUtil();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                             String label, String[] args) {

        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        // Get the block the player is looking at
        Block target = player.getTargetBlockExact((int) MAX_RANGE);
        // With a null set, getTargetBlock treats only air as see-through and returns the last
        // block in range when nothing solid is hit, which is why the result is checked for air.
        if (target == null) {
            // getTargetBlockExact can return null if looking at air
            // Fall back to getTargetBlock
            target = player.getTargetBlock(null, (int) MAX_RANGE);
            if (target.getType().isAir()) {
                msg.send(player, "clinfo-no-target");
                return true;
            }
        }

        // Check if the block is a locked container
        if (!lockUtil.isLocked(target)) {
            msg.send(player, "clinfo-not-locked");
            return true;
        }

        // A block can report as locked yet have no readable record, and that case gets the same
        // not-locked reply.
        Optional<LockData> lockDataOpt = lockUtil.getLockData(target);
        if (lockDataOpt.isEmpty()) {
            msg.send(player, "clinfo-not-locked");
            return true;
        }

        LockData data = lockDataOpt.get();

        String date;
        try {
            // The timestamp is read as milliseconds since the epoch and formatted in the server's
            // default time zone.
            date = DATE_FORMAT.format(new Date(data.getTimestamp()));
        } catch (Exception e) {
            date = "unknown";
        }

        msg.send(player, "clinfo-locked",
                Map.of("owner", data.getOwnerName(), "date", date));
        return true;
    }
}
