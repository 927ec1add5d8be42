/*
 * Drives the client side through Game: the client export command, the screen offered after a
 * failed join, its summary and details views, and how a required list sent without versions
 * changes what the client holds. The game and its config carry over from test to test, so tests
 * that join first set the required list with Game.require.
 */
package com.fenvenix.modgate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvenix.modgate.network.NetworkHandler;
import com.google.gson.Gson;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

class ClientJobsTest {

    @Test
    void clientExportWritesTheInstalledMods() throws Exception {
        // Four mods are exported: the three jars Game writes, plus modgate itself.
        assertTrue(Game.run("/modgate-client export").contains("Exported 4 mods to "));
        assertEquals(Game.installedMods(), Game.readMods("config/modgate_client_export.json"));
    }

    @Test
    void theDisconnectScreenOpensTheSummaryWhichReconnectsOrExits() throws Exception {
        // A worked case against the installed modgate, alpha, beta and gamma: gamma and modgate
        // match (2 correct), delta is not installed (1 missing), alpha's hash differs (1 wrong
        // version), and beta is installed but not required (1 forbidden extra).
        Map<String, String> required = new HashMap<>(Game.installed());
        required.put("alpha", "0".repeat(64));
        required.remove("beta");
        required.put("delta", "d".repeat(64));
        Game.require(required);
        Game.joinAndFail();
        assertTrue(Game.run("render").contains("View Mod Requirements"));
        String summary = Game.run("click View Mod Requirements", "render");
        for (String count : List.of("✓ Correct: 2", "✗ Missing: 1", "! Wrong version: 1", "⚠ Forbidden extra mods: 1")) {
            assertTrue(summary.contains(count), summary);
        }
        Game.run("click Exit to Menu");
        assertNull(class_310.method_1551().screen);

        // The second failure checks Reconnect: the required list becomes what is installed while
        // the summary is open, so the new join passes.
        Game.joinAndFail();
        Game.run("click View Mod Requirements");
        Game.require(Game.installed());
        Game.run("click Reconnect");
        assertTrue(class_310.method_1551().connection.method_48106());
        assertEquals("localhost", class_310.method_1551().method_1558().field_3761);

        // No required list has arrived since the button was used: a disconnect now offers none.
        class_310.method_1551().connection.method_52396(class_2561.method_43470("Kicked"));
        assertFalse(Game.run("render").contains("View Mod Requirements"));
    }

    @Test
    void theDetailsScreenSortsHoversScrollsGoesBackAndExports() throws Exception {
        Map<String, String> required = new HashMap<>(Game.installed());
        required.put("alpha", "0".repeat(64));
        required.remove("beta");
        List<String> order = new ArrayList<>();
        // Adds seventeen missing mods; because the numbers all have two digits, name order matches
        // i, so order holds 21 names: the missing ones, then alpha (wrong hash), beta (extra), and
        // the matching gamma and modgate.
        for (int i = 10; i < 27; i++) {
            required.put("missing" + i, "m".repeat(64));
            order.add("missing" + i);
        }
        order.addAll(List.of("alpha", "beta", "gamma", "modgate"));
        Game.require(required);
        Game.joinAndFail();
        Game.run("click View Mod Requirements", "click View Mod Details");

        assertEquals(order.subList(0, 15), rows(Game.run("render"), order));
        // Hovering the first row shows missing10's tooltip; its required version is 0.1, the value
        // Game.require writes for a mod that is not installed.
        String hovered = Game.run("render 300 60");
        assertTrue(hovered.endsWith("missing10\nCurrent version: Not installed\nRequired version: 0.1\n"
                + "✗ Mod is missing\nRequired hash: mmmmmmmm...\n"), hovered);
        // Scrolling down stops at the last full page: 21 names less 15 rows puts row 6 at the top.
        assertEquals(order.subList(6, 21), rows(Game.run("scroll -10", "render"), order));
        assertEquals(order.subList(0, 15), rows(Game.run("scroll 10", "render"), order));

        Game.run("click Export List");
        List<?> exported = new Gson().fromJson(Files.readString(Game.DIR.resolve("modgate-cli/modgate_required_mods.json")), List.class);
        // The first exported object maps each required name to its required version, so alpha
        // gives 1.1.
        assertEquals(required.keySet(), ((Map<?, ?>) exported.get(0)).keySet());
        assertEquals("1.1", ((Map<?, ?>) exported.get(0)).get("alpha"));

        assertTrue(Game.run("click Back", "render").contains("Quick Summary:"));
    }

    @Test
    void aListSentWithoutVersionsClearsTheVersionsTheClientHeldAndExportsNamesWithoutVersions() throws Exception {
        Map<String, String> wrong = new HashMap<>(Game.installed());
        wrong.put("gamma", "0".repeat(64));
        Game.require(wrong);
        Game.run("join");
        assertEquals("3.3", ModGateClient.getLastRequiredModVersions().get("gamma"));

        Game.require(Game.installed());
        Game.run("join");
        // Sends a list of names and hashes only; the client takes it as its list and drops the
        // versions it held.
        NetworkHandler.sendModList(class_310.method_1551().connection.method_32311(), Map.of("gamma", "g".repeat(64)));
        assertEquals(Map.of("gamma", "g".repeat(64)), ModGateClient.getLastRequiredMods());
        assertNull(ModGateClient.getLastRequiredModVersions());

        class_310.method_1551().connection.method_52396(class_2561.method_43470("Kicked"));
        Game.run("click View Mod Requirements", "click View Mod Details", "click Export List");
        String exported = Files.readString(Game.DIR.resolve("modgate-cli/modgate_required_mods.json"));
        // With no versions held, each name is exported with a null version.
        assertEquals(List.of(Collections.singletonMap("gamma", null)), new Gson().fromJson(exported, List.class));
    }

    /** The mod names drawn as rows, in the order drawn. */
    private static List<String> rows(String printed, List<String> names) {
        // Only printed lines equal in full to a name count, so labelled lines are left out.
        return printed.lines().filter(names::contains).toList();
    }
}
