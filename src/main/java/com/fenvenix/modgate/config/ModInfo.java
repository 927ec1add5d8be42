package com.fenvenix.modgate.config;

/**
 * One mod's required version and hash, as written under the mod's name in modgate.json,
 * mod_list.json and the exports.
 */
public class ModInfo {
    /**
     * Gson reads and writes these field names as the JSON keys "version" and "hash".
     */
    private final String version;
    private final String hash;

    public ModInfo(String version, String hash) {
        this.version = version;
        this.hash = hash;
    }

    public String getVersion() {
        return version;
    }

    public String getHash() {
        return hash;
    }
}
