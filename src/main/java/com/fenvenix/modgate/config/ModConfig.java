/*
 * Holds the required-mod list in memory and persists it as pretty JSON at modgate/modgate.json
 * under the game directory. The list is a sequence of single-key maps from mod name to ModInfo.
 * load replaces it from disk or writes an empty default, save writes it back, and the query
 * methods scan it in list order. getRequiredMods hands out the live list, and setRequiredMods
 * swaps it without saving.
 */
package com.fenvenix.modgate.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModGate Config");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads, from the game directory that FabricLoader reports at
     * that moment.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getGameDir().resolve("modgate").resolve("modgate.json");

    /**
     * Starts empty so queries work even before load is called.
     */
    private List<Map<String, ModInfo>> requiredMods = new ArrayList<>();

    /**
     * An absent file leads to createDefaultConfig, which writes an empty list to disk; a read
     * failure keeps an empty list in memory and leaves the file untouched.
     */
    public void load() {
        try {
            if (Files.exists(CONFIG_PATH)) {
                String content = Files.readString(CONFIG_PATH);
                Type listType = new TypeToken<List<Map<String, ModInfo>>>(){}.getType();
                requiredMods = GSON.fromJson(content, listType);
                // Gson returns null for an empty or blank file, so that case is treated as an
                // empty list rather than leaving the field null.
                if (requiredMods == null) {
                    requiredMods = new ArrayList<>();
                }
                LOGGER.info("Loaded config with {} required mods", requiredMods.size());
            } else {
                createDefaultConfig();
            }
        } catch (IOException e) {
            LOGGER.error("Failed to load config", e);
            requiredMods = new ArrayList<>();
        }
    }

    public void save() {
        try {
            String json = GSON.toJson(requiredMods);
            // The modgate folder is created first, so the first save works on a fresh game
            // directory.
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, json);
            LOGGER.info("Saved config with {} required mods", requiredMods.size());
        } catch (IOException e) {
            LOGGER.error("Failed to save config", e);
        }
    }

    private void createDefaultConfig() {
        this.requiredMods = new ArrayList<>();
        save();
        LOGGER.info("Created default config");
    }

    public List<Map<String, ModInfo>> getRequiredMods() {
        return requiredMods;
    }

    public void setRequiredMods(List<Map<String, ModInfo>> requiredMods) {
        this.requiredMods = requiredMods;
    }

    /**
     * True only when some entry has this name and exactly this hash; a matching name with a
     * different hash gives false.
     */
    public boolean isModRequired(String modName, String hash) {
        return requiredMods.stream()
                .anyMatch(mod -> mod.containsKey(modName) &&
                        hash.equals(mod.get(modName).getHash()));
    }

    /**
     * When a name appears in several maps, the first one in list order wins. null means the name
     * is not in the list.
     */
    public String getRequiredHash(String modName) {
        return requiredMods.stream()
                .filter(mod -> mod.containsKey(modName))
                .map(mod -> mod.get(modName).getHash())
                .findFirst()
                .orElse(null);
    }

    public String getRequiredVersion(String modName) {
        return requiredMods.stream()
                .filter(mod -> mod.containsKey(modName))
                .map(mod -> mod.get(modName).getVersion())
                .findFirst()
                .orElse(null);
    }

    public ModInfo getModInfo(String modName) {
        return requiredMods.stream()
                .filter(mod -> mod.containsKey(modName))
                .map(mod -> mod.get(modName))
                .findFirst()
                .orElse(null);
    }

    /**
     * Flattens the list into a name-to-hash map. A repeated name keeps the later hash, unlike
     * getRequiredHash, which keeps the first. Example: [{a: h1}, {a: h2}] gives {a: h2}.
     */
    public Map<String, String> getRequiredModsFlat() {
        Map<String, String> flatMods = new HashMap<>();
        for (Map<String, ModInfo> mod : requiredMods) {
            for (Map.Entry<String, ModInfo> entry : mod.entrySet()) {
                flatMods.put(entry.getKey(), entry.getValue().getHash());
            }
        }
        return flatMods;
    }

    /**
     * Same flattening for versions, with the same rule that the later entry wins for a repeated
     * name.
     */
    public Map<String, String> getRequiredModVersions() {
        Map<String, String> versions = new HashMap<>();
        for (Map<String, ModInfo> mod : requiredMods) {
            for (Map.Entry<String, ModInfo> entry : mod.entrySet()) {
                versions.put(entry.getKey(), entry.getValue().getVersion());
            }
        }
        return versions;
    }
}
