/*
 * Registers a client-only "modgate-client export" command. It builds the same JSON array of
 * single-key objects as the startup list: mod name to ModInfo holding version and hash, with
 * "unknown" for mods that have no version. It writes this pretty-printed to
 * modgate_client_export.json in the Fabric config directory and tells the player how many mods
 * were written and where.
 */
package com.fenvenix.modgate.client.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvenix.modgate.ModGate;
import com.fenvenix.modgate.config.ModInfo;
import com.fenvenix.modgate.util.ModHasher;
import com.fenvenix.modgate.util.ModVersionUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public class ClientModGateCommands {
    
    public static void initialize() {
        // The callback supplies the client dispatcher, so the command is added whenever the
        // callback fires rather than when initialize is called.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            registerClientCommands(dispatcher);
        });
    }
    
    private static void registerClientCommands(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommandManager.literal("modgate-client")
            .then(ClientCommandManager.literal("export")
                .executes(ClientModGateCommands::exportClientModList))
        );
    }
    
    /**
     * Returns 1 after a successful write and 0 when writing fails; only IOException is caught, so
     * exceptions from hashing, version lookup or serialization propagate to the command system.
     */
    private static int exportClientModList(CommandContext<FabricClientCommandSource> context) {
        try {
            Map<String, String> currentMods = ModHasher.generateModHashes();
            Map<String, String> currentVersions = ModVersionUtil.getModVersions();
            
            // Convert to the array-based format
            List<Map<String, ModInfo>> modList = new ArrayList<>();
            
            for (Map.Entry<String, String> entry : currentMods.entrySet()) {
                String modName = entry.getKey();
                String hash = entry.getValue();
                // A mod present in the hash map but missing from the version map is recorded with
                // version "unknown"; mods known only to the version map are left out.
                String version = currentVersions.getOrDefault(modName, "unknown");
                
                Map<String, ModInfo> modEntry = new HashMap<>();
                modEntry.put(modName, new ModInfo(version, hash));
                modList.add(modEntry);
            }
            
            // Save in the array-based format
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String json = gson.toJson(modList);
            
            Path exportPath = FabricLoader.getInstance().getConfigDir().resolve("modgate_client_export.json");
            // Files.writeString with no open options creates the file or truncates an existing
            // one, so each export replaces the previous file completely.
            Files.writeString(exportPath, json);
            
            // The feedback reports the count from the hash map, which equals the number of array
            // entries written.
            context.getSource().sendFeedback(
                class_2561.method_43470("Exported " + currentMods.size() + " mods to " + exportPath.toString())
            );
            
            ModGate.LOGGER.info("Client exported {} mods to {}", currentMods.size(), exportPath);
            
            return 1;
            
        } catch (IOException e) {
            context.getSource().sendError(
                class_2561.method_43470("Failed to export mod list: " + e.getMessage())
            );
            return 0;
        }
    }
}
