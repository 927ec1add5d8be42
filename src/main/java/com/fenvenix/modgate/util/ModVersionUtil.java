/*
 * Maps each loaded mod's id to its version text as the loader reports it, for the mods the loader
 * lists; when two entries share an id, the later one in the loader's list wins.
 */
package com.fenvenix.modgate.util;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class ModVersionUtil {

    public static Map<String, String> getModVersions() {
        Map<String, String> modVersions = new HashMap<>();

        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            modVersions.put(mod.getMetadata().getId(), mod.getMetadata().getVersion().getFriendlyString());
        }

        return modVersions;
    }
}
