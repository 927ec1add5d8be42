/*
 * Client-side half of the mod check. At startup it writes the installed mods, with hashes and
 * versions, to modgate-cli/mod_list.json and registers the client commands. On each join it
 * remembers the current server. It answers a server ModCheckRequestPayload with freshly computed
 * hashes. Either server list payload is stored in static fields and raises shouldShowModScreen.
 * DisconnectedScreenMixin reads these fields, and resetModScreenFlag lowers the flag again.
 */
package com.fenvenix.modgate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvenix.modgate.client.command.ClientModGateCommands;
import com.fenvenix.modgate.common.FileWorker;
import com.fenvenix.modgate.config.ModInfo;
import com.fenvenix.modgate.network.NetworkHandler;
import com.fenvenix.modgate.util.ModHasher;
import com.fenvenix.modgate.util.ModVersionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_642;

@Environment(EnvType.CLIENT)
public class ModGateClient implements ClientModInitializer {
    /**
     * Required-mods map from the most recent list payload of either kind; null until one arrives,
     * and each new payload replaces it.
     */
    private static Map<String, String> lastRequiredMods = null;
    /**
     * Set only by the with-versions payload and reset to null by a plain ModListPayload, so
     * versions from an older list never sit beside a newer hash map.
     */
    private static Map<String, String> lastRequiredModVersions = null;
    /**
     * Raised by both list payloads and cleared only through resetModScreenFlag, so it stays true
     * across later screens until the player opens the requirements view.
     */
    private static boolean shouldShowModScreen = false;

    /**
     * Overwritten on each join when method_1558() is non-null; otherwise it keeps the value from
     * an earlier join.
     */
    public static class_642 lastServer = null;

    @Override
    public void onInitializeClient() {
        generateModListOnStartup();

        ClientModGateCommands.initialize();

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.method_1558() != null) {
                lastServer = mc.method_1558();
            }
        });

        // Handle server's request for mod list
        ClientPlayNetworking.registerGlobalReceiver(NetworkHandler.ModCheckRequestPayload.ID,
                (payload, context) -> {
                    // Hashes are recomputed on every request instead of reusing the startup list,
                    // so the reply reflects the mods present when the server asks.
                    Map<String, String> modHashes = ModHasher.generateModHashes();
                    // Send response to server
                    ClientPlayNetworking.send(new NetworkHandler.ModListResponsePayload(modHashes));
                    ModGate.LOGGER.info("Sent mod list to server with {} mods", modHashes.size());
                });

        ClientPlayNetworking.registerGlobalReceiver(NetworkHandler.ModListPayload.ID,
                (payload, context) -> {
                    lastRequiredMods = payload.modHashes();
                    lastRequiredModVersions = null;
                    shouldShowModScreen = true;
                    ModGate.LOGGER.info("Received required mods list from server with {} mods",
                            lastRequiredMods.size());
                });

        ClientPlayNetworking.registerGlobalReceiver(NetworkHandler.ModListWithVersionsPayload.ID,
                (payload, context) -> {
                    lastRequiredMods = payload.modHashes();
                    lastRequiredModVersions = payload.modVersions(); // Store the versions
                    shouldShowModScreen = true;
                    ModGate.LOGGER.info(
                            "Received required mods list with versions from server: {} mods, {} versions",
                            lastRequiredMods.size(), lastRequiredModVersions.size());
                });

        ModGate.LOGGER.info("ModGate client initialized!");
    }

    /**
     * Generate mod list on startup in the mod_list.json format
     */
    private void generateModListOnStartup() {
        // Any failure is logged and swallowed so that client initialization continues without the
        // file.
        try {
            Map<String, String> currentMods = ModHasher.generateModHashes();
            Map<String, String> currentVersions = ModVersionUtil.getModVersions();

            // Returning here writes nothing, so a mod_list.json left by an earlier run is not
            // touched.
            if (currentMods.isEmpty()) {
                ModGate.LOGGER.warn("No mods found for list generation");
                return;
            }

            // Convert to the array-based format
            List<Map<String, ModInfo>> modList = new ArrayList<>();

            // Each mod becomes its own single-key object in a JSON array. For example, hash "h1"
            // for mod "foo" with no entry in the version map becomes {"foo": ModInfo("unknown",
            // "h1")}.
            for (Map.Entry<String, String> entry : currentMods.entrySet()) {
                String modName = entry.getKey();
                String hash = entry.getValue();
                String version = currentVersions.getOrDefault(modName, "unknown");

                Map<String, ModInfo> modEntry = new HashMap<>();
                modEntry.put(modName, new ModInfo(version, hash));
                modList.add(modEntry);
            }

            // Save in the array-based format
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String json = gson.toJson(modList);
            // Written under the game folder's modgate-cli directory, unlike the command export,
            // which goes to the Fabric config directory.
            FileWorker.saveJSONToMinecraftFolder(json, "modgate-cli", "mod_list.json");

            ModGate.LOGGER.info("Auto-generated mod list with {} mods at startup: {}",
                    currentMods.size(),
                    "modgate-cli/mod_list.json");

        } catch (Exception e) {
            ModGate.LOGGER.error("Failed to auto-generate mod list at startup", e);
        }
    }

    public static Map<String, String> getLastRequiredMods() {
        return lastRequiredMods;
    }

    public static Map<String, String> getLastRequiredModVersions() {
        return lastRequiredModVersions;
    }

    public static boolean shouldShowModScreen() {
        return shouldShowModScreen;
    }

    public static void resetModScreenFlag() {
        shouldShowModScreen = false;
    }
}
