/*
 * Checks the server side through the shared game: the files written at start, the export, import,
 * list and reload commands, and the join check that keeps a matching client and disconnects a
 * differing or mod-less one. It also checks the permission level the commands need. The game runs
 * on from one test to the next, so tests write the required list before they join.
 */
package com.fenvenix.modgate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2168;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

class ServerJobsTest {
    /**
     * Tests write the required list that reload reads either directly to this path or through
     * Game.require.
     */
    private static final Path CONFIG = Game.DIR.resolve("modgate/modgate.json");

    @Test
    void startCreatesAnEmptyRequiredListAndWritesTheClientModList() throws Exception {
        // At start the required list is empty, yet the client mod list already holds all four
        // installed mods with their version and hash.
        assertEquals("[]", Game.CONFIG_AT_START);
        Map<String, String> modList = Game.readMods("modgate-cli/mod_list.json");
        assertEquals(Set.of("modgate", "alpha", "beta", "gamma"), modList.keySet());
        assertEquals(Game.installedMods(), modList);
        assertTrue(modList.get("beta").startsWith("2.2 "));
    }

    @Test
    void exportImportListAndReload() throws Exception {
        // Export writes what is installed, import copies it into the required list, and list
        // prints each mod with its version and the first eight characters of its hash.
        String printed = Game.run("/modgate export", "/modgate import", "/modgate list");
        assertEquals(Game.installedMods(), Game.readMods("config/modgate_export.json"));
        assertEquals(Game.installedMods(), Game.readMods("modgate/modgate.json"));
        assertTrue(printed.contains("Imported 4 mods from "), printed);
        assertTrue(printed.contains("Required mods (4):"), printed);
        assertTrue(printed.contains("- gamma v3.3 (hash: " + Game.installed().get("gamma").substring(0, 8) + "...)"), printed);

        // Reload picks up a hand-written one-mod list with a 16-character hash, and list cuts the
        // hash to 8 characters.
        Files.writeString(CONFIG, "[{\"beta\": {\"version\": \"2.0\", \"hash\": \"0123456789abcdef\"}}]");
        printed = Game.run("/modgate reload", "/modgate list");
        assertTrue(printed.contains("ModGate config reloaded successfully!"), printed);
        assertTrue(printed.contains("Required mods (1):\n- beta v2.0 (hash: 01234567...)"), printed);

        // Reload leaves a file that is not valid JSON exactly as it was, byte for byte.
        byte[] unreadable = {(byte) 0xff, '['};
        Files.write(CONFIG, unreadable);
        Game.run("/modgate reload");
        assertArrayEquals(unreadable, Files.readAllBytes(CONFIG));
    }

    @Test
    void aPlayerWithTheRequiredModsPassesAndStays() throws Exception {
        Game.require(Game.installed());
        String printed = Game.run("join");
        assertFalse(printed.contains("Mod verification failed"), printed);
        assertTrue(class_310.method_1551().connection.method_48106());
        assertNull(class_310.method_1551().screen);
    }

    @Test
    void aPlayerWithADifferentListGetsTheRequiredListThenIsDisconnected() throws Exception {
        Map<String, String> required = new HashMap<>(Game.installed());
        required.put("alpha", "0".repeat(64));
        Game.require(required);
        Game.run("join");
        // The required list has arrived; the server goes on meanwhile and disconnects the player later.
        assertTrue(class_310.method_1551().connection.method_48106());
        assertEquals(required, ModGateClient.getLastRequiredMods());
        assertEquals("1.1", ModGateClient.getLastRequiredModVersions().get("alpha"));
        // The disconnect is printed at least 500 ms after the join, and afterwards the client has
        // no connection.
        assertTrue(Game.await("Player lost connection: ModGate: Mod verification failed", 5_000) >= 500);
        assertNull(class_310.method_1551().connection);
    }

    @Test
    void aMissingOrAnExtraModFailsTheCheckToo() throws Exception {
        Map<String, String> missing = new HashMap<>(Game.installed());
        // In missing, delta is required but not installed; in extra, beta is installed but not
        // required.
        missing.put("delta", "d".repeat(64));
        Map<String, String> extra = new HashMap<>(Game.installed());
        extra.remove("beta");
        for (Map<String, String> required : List.of(missing, extra)) {
            Game.require(required);
            Game.joinAndFail();
        }
    }

    @Test
    void aPlayerWithoutTheModIsDisconnectedAfterTenSecondsAndAReloadKeepsThoseWhoPassed() throws Exception {
        Game.require(Game.installed());
        Game.run("join");
        // Were this player still timed after the reload, a round of the timeout check before Steve's would kick it.
        Thread.sleep(1_500);
        Game.run("join Steve", "/modgate reload");
        // Steve's disconnect is timed from when his join was typed, and it comes no earlier than
        // 10 seconds after that.
        long millis = Game.await("Steve lost connection: ModGate: ModGate mod is required but not found on client", 15_000);
        assertTrue(millis >= 10_000, millis + " ms");
        // The player that passed before the reload is still connected.
        assertTrue(class_310.method_1551().connection.method_48106());
    }

    @Test
    void commandsNeedLevelTwoAndReportAMissingImportFileAndAnEmptyList() throws Exception {
        // Under the stub dispatcher, a requirement that fails throws as an unknown command would;
        // with 2, the reload runs and returns 1.
        assertThrows(IllegalArgumentException.class, () -> Main.SERVER_COMMANDS.execute("modgate reload", new class_2168(1)));
        assertEquals(1, Main.SERVER_COMMANDS.execute("modgate reload", new class_2168(2)));

        // Deleting the export first means import finds no file, whatever an earlier test exported.
        Files.deleteIfExists(Game.DIR.resolve("config/modgate_export.json"));
        assertTrue(Game.run("/modgate import").contains("Import file not found: "));

        Files.writeString(CONFIG, "[]");
        assertTrue(Game.run("/modgate reload", "/modgate list").contains("No required mods configured"));
    }
}
