/*
 * Checks plug-in enable and disable and the /clinfo, /unlockall and /clreload commands, run either
 * from the console or as a player. Each test begins with start() on a fresh server. Console runs
 * go through the console helper, which settles the scheduler so database tasks and their callbacks
 * have finished before the test checks the log, chat messages, lock state or table rows.
 */
package com.lanlavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;

/** L1 enable and disable, and the commands /clinfo (L15), /unlockall (L16) and /clreload (L17). */
class CommandsTest extends PluginTestBase {

    /**
     * Returns the executor's handled flag; settle follows so that any database work the command
     * queued has run.
     */
    private boolean console(String line) {
        CommandSender console = server.getConsoleSender();
        boolean handled = server.dispatchCommand(console, line);
        settle();
        return handled;
    }

    @Test
    void enableCopiesResourcesAndRegistersAndDisableClosesTheDatabase() throws Exception {
        start();
        File folder = new File(server.getPluginsFolder(), "LanlaVik");
        assertTrue(new File(folder, "config.yml").isFile() && new File(folder, "messages.yml").isFile());
        // With the default config, the database is SQLite and Floodgate is off, which this startup
        // log line reports.
        assertTrue(logged("Plugin enabled successfully. Database: SQLITE. Floodgate: no."));
        // Even when run from the console, with no target or no arguments, all three executors
        // report the command as handled.
        assertTrue(console("unlockall") && console("clinfo") && console("clreload"));
        Block chest = block(0, 64, 0, Material.CHEST);
        useTag(steve, chest, "Lock");
        assertTrue(locked(chest));
        // After disabling, a query is still issued so that async fails on the closed pool.
        // HikariCP's "has been closed" message then reaches the log through the "Database error"
        // line.
        server.disablePlugins();
        plugin.getDatabaseManager().getAllLocks(locks -> { });
        settle();
        assertTrue(logged("Plugin disabled. Database connection closed."));
        assertTrue(logged("has been closed"));
        // Setting server to null keeps the @AfterEach stop from disabling the plug-ins a second
        // time.
        server = null;
    }

    @Test
    void clinfoShowsTheOwnerAndDateOfTheLockLookedAt() throws Exception {
        start();
        Block chest = block(0, 64, 1, Material.CHEST);
        useTag(steve, chest, "Lock");
        alex.lookAt(chest);
        server.dispatchCommand(alex, "clinfo");
        // The pattern requires a four-digit year, two-digit month and day, and two-digit hour and
        // minute after "since". The second argument prints the real message if it fails.
        assertTrue(last(alex).matches(".*locked by Steve since \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d.*"), last(alex));
    }

    @Test
    void clinfoWithoutALockedTarget() throws Exception {
        start();
        alex.lookAt(block(1, 64, 0, Material.CHEST));
        server.dispatchCommand(alex, "clinfo");
        assertTrue(last(alex).contains("not locked"));
        // A chest this far away counts as no target at all, even though it is locked, so the reply
        // is "not looking at a container" rather than lock details.
        Block far = block(0, 64, 20, Material.CHEST);
        useTag(steve, far, "Lock");
        alex.lookAt(far);
        server.dispatchCommand(alex, "clinfo");
        assertTrue(last(alex).contains("not looking at a container"));
        console("clinfo");
        assertTrue(logged("This command can only be used by players."));
    }

    @Test
    void unlockAllRemovesEveryRowAndTagOfThePlayer() throws Exception {
        start();
        // Barrels never join into double blocks, and the chest sits 5 blocks from them, so each of
        // the three containers gets exactly one row.
        Block a = block(0, 64, 0, Material.CHEST), b = block(0, 64, 5, Material.BARREL), c = block(5, 64, 5, Material.BARREL);
        useTag(steve, a, "Lock");
        useTag(steve, b, "Lock");
        useTag(alex, c, "Lock");
        // The lower-case "steve" still finds the player Steve, so the name lookup ignores case.
        assertTrue(console("unlockall steve"));
        assertFalse(locked(a) || locked(b));
        assertTrue(locked(c));
        // Only Alex's barrel row is left, which shows the delete matched Steve's owner UUID alone.
        assertEquals("Alex", rows().get(0).getOwnerName());
        assertEquals(1, rows().size());
        // The count 2 comes from the rows deleted for Steve's two separate containers.
        assertTrue(logged("2 lock(s) of Steve removed"));
    }

    @Test
    void unlockAllRefusesNonAdminsMissingNamesAndUnknownPlayers() throws Exception {
        start();
        useTag(steve, block(0, 64, 0, Material.CHEST), "Lock");
        // Alex is not op, so the permission check refuses him before any lookup or delete takes
        // place.
        server.dispatchCommand(alex, "unlockall Steve");
        settle();
        assertTrue(last(alex).contains("permission"));
        console("unlockall");
        assertTrue(logged("/unlockall <player>"));
        console("unlockall Nobody");
        assertTrue(logged("Player Nobody not found."));
        // None of the three refused calls touched Steve's row.
        assertEquals(1, rows().size());
    }

    @Test
    void clreloadRereadsConfigAndMessagesForAdminsOnly() throws Exception {
        start();
        server.dispatchCommand(alex, "clreload");
        assertTrue(last(alex).contains("permission"));
        Path folder = server.getPluginsFolder().toPath().resolve("LanlaVik");
        Path config = folder.resolve("config.yml"), messages = folder.resolve("messages.yml");
        // Both files are changed on disk before /clreload, which must re-read config.yml through
        // ConfigManager and messages.yml through MessageUtil.
        Files.writeString(config, Files.readString(config).replace("lock-name: Lock", "lock-name: Seal"));
        Files.writeString(messages, Files.readString(messages).replace("Container locked.", "Sealed."));
        // Op status passes the admin permission check that Alex failed a moment earlier.
        alex.setOp(true);
        server.dispatchCommand(alex, "clreload");
        assertTrue(last(alex).contains("reloaded"));
        Block chest = block(0, 64, 0, Material.CHEST);
        useTag(steve, chest, "Lock");
        // After the reload, the old tag name "Lock" no longer locks anything; only the new name
        // "Seal" does.
        assertFalse(locked(chest));
        useTag(steve, chest, "Seal");
        assertTrue(locked(chest));
        // The confirmation uses the edited messages.yml text, showing the message cache was
        // reloaded as well.
        assertTrue(last(steve).endsWith("Sealed."));
    }
}
