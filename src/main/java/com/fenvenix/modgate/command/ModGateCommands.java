/*
 * Registers a modgate command tree with four subcommands that reload, export, import and list the
 * required-mod configuration. initialize must run before any command executes, because every
 * handler reads the static config or modChecker field it sets, and the tree itself is only built
 * when CommandRegistrationCallback fires. Export joins ModHasher's hashes with ModVersionUtil's
 * versions into a list of one-entry maps and writes it as pretty JSON to modgate_export.json in
 * the loader config directory. Import reads that same file back, replaces ModConfig's list and
 * saves it. Each handler returns 1 on success and 0 after reporting a failure.
 */
package com.fenvenix.modgate.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenvenix.modgate.config.ModConfig;
import com.fenvenix.modgate.config.ModInfo;
import com.fenvenix.modgate.server.ModChecker;
import com.fenvenix.modgate.util.ModHasher;
import com.fenvenix.modgate.util.ModVersionUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

public class ModGateCommands {
    /**
     * Set once by initialize; until then it is null, so a handler running earlier would throw a
     * NullPointerException.
     */
    private static ModConfig config;
    private static ModChecker modChecker;

    /**
     * Stores the shared config and checker first, then subscribes to the registration event, so
     * registerCommands runs when the event fires rather than during this call.
     */
    public static void initialize(ModConfig modConfig, ModChecker checker) {
        config = modConfig;
        modChecker = checker;

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            registerCommands(dispatcher, registryAccess);
        });
    }

    /**
     * Builds a single literal root whose requires predicate applies to the whole tree, so none of
     * the four children can be reached by a source that fails that check.
     */
    private static void registerCommands(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess) {
        dispatcher.register(class_2170.method_9247("modgate")
                .requires(source -> source.method_9259(2)) // Operator level 2+
                .then(class_2170.method_9247("reload")
                        .executes(ModGateCommands::reloadConfig))
                .then(class_2170.method_9247("export")
                        .executes(ModGateCommands::exportModList))
                .then(class_2170.method_9247("import")
                        .executes(ModGateCommands::importModList))
                .then(class_2170.method_9247("list")
                        .executes(ModGateCommands::listRequiredMods))
        );
    }

    /**
     * Delegates the reload to ModChecker and catches any exception, so a failing reload becomes an
     * error message and result 0 instead of escaping the command.
     */
    private static int reloadConfig(CommandContext<class_2168> context) {
        try {
            modChecker.reloadConfig();
            context.getSource().method_9226(() -> class_2561.method_43470("ModGate config reloaded successfully!"), true);
            return 1;
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43470("Failed to reload config: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * The loop is driven by the hash map, so a mod that has a version but no hash is left out, and
     * a hashed mod with no version is written with "unknown". Example: hashes {a: h1} and versions
     * {} give one list element mapping a to a ModInfo with version "unknown" and hash h1.
     */
    private static int exportModList(CommandContext<class_2168> context) {
        try {
            Map<String, String> currentMods = ModHasher.generateModHashes();
            Map<String, String> currentVersions = ModVersionUtil.getModVersions();

            // Convert to the required format with version and hash
            List<Map<String, ModInfo>> modList = new ArrayList<>();
            for (Map.Entry<String, String> entry : currentMods.entrySet()) {
                String modName = entry.getKey();
                String hash = entry.getValue();
                String version = currentVersions.getOrDefault(modName, "unknown");

                // Each mod gets its own single-key map, giving the list-of-maps shape that
                // importModList and ModConfig parse.
                Map<String, ModInfo> modEntry = new HashMap<>();
                modEntry.put(modName, new ModInfo(version, hash));
                modList.add(modEntry);
            }

            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String json = gson.toJson(modList);

            // This goes to the loader config directory, not the modgate folder that ModConfig
            // saves to, so exporting alone leaves the active required list unchanged;
            // Files.writeString replaces any earlier export.
            Path exportPath = FabricLoader.getInstance().getConfigDir().resolve("modgate_export.json");
            Files.writeString(exportPath, json);

            context.getSource().method_9226(() ->
                            class_2561.method_43470("Exported " + currentMods.size() + " mods to " + exportPath.toString()),
                    true
            );
            return 1;
        } catch (IOException e) {
            context.getSource().method_9213(class_2561.method_43470("Failed to export mod list: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Reads the file that export writes and replaces the whole required list with its contents.
     * Nothing is merged with the previous list.
     */
    private static int importModList(CommandContext<class_2168> context) {
        try {
            Path importPath = FabricLoader.getInstance().getConfigDir().resolve("modgate_export.json");

            // A missing file is reported and returns 0 before any read or parse happens.
            if (!Files.exists(importPath)) {
                context.getSource().method_9213(class_2561.method_43470("Import file not found: " + importPath.toString()));
                return 0;
            }

            String json = Files.readString(importPath);
            Gson gson = new Gson();

            // The anonymous TypeToken keeps the full generic type, so Gson builds ModInfo values
            // instead of plain maps.
            Type listType = new TypeToken<List<Map<String, ModInfo>>>(){}.getType();
            List<Map<String, ModInfo>> modList = gson.fromJson(json, listType);

            // setRequiredMods only swaps the in-memory list, so save has to follow for the change
            // to reach modgate.json.
            config.setRequiredMods(modList);
            config.save();

            context.getSource().method_9226(() ->
                            class_2561.method_43470("Imported " + modList.size() + " mods from " + importPath.toString()),
                    true
            );
            return 1;
        } catch (Exception e) {
            // The catch covers both read errors and JSON parse errors, reporting either through
            // the same message.
            context.getSource().method_9213(class_2561.method_43470("Failed to import mod list: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Prints a header with the number of list elements, then one line per map entry. The header
     * counts maps, so it matches the number of lines only while each map holds one mod.
     */
    private static int listRequiredMods(CommandContext<class_2168> context) {
        List<Map<String, ModInfo>> requiredMods = config.getRequiredMods();

        if (requiredMods.isEmpty()) {
            context.getSource().method_9226(() ->
                            class_2561.method_43470("No required mods configured"),
                    false
            );
            return 1;
        }

        context.getSource().method_9226(() ->
                        class_2561.method_43470("Required mods (" + requiredMods.size() + "):"),
                false
        );

        for (Map<String, ModInfo> mod : requiredMods) {
            for (Map.Entry<String, ModInfo> entry : mod.entrySet()) {
                String modName = entry.getKey();
                ModInfo modInfo = entry.getValue();
                // Only the first eight characters of each hash are shown, followed by an ellipsis.
                context.getSource().method_9226(() ->
                                class_2561.method_43470("- " + modName + " v" + modInfo.getVersion() + " (hash: " + modInfo.getHash().substring(0, 8) + "...)"),
                        false
                );
            }
        }

        return 1;
    }
}
