/*
 * Builds a map from each loaded mod's id to a lowercase hex SHA-256 string, skipping the
 * minecraft, java and fabricloader entries. A mod whose first origin path is a regular file is
 * hashed by that file's bytes. Any other origin is hashed from the mod's id joined to its version
 * string. A failure while hashing one mod leaves that mod out of the map instead of failing the
 * whole call.
 */
package com.fenvenix.modgate.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class ModHasher {
    
    public static Map<String, String> generateModHashes() {
        Map<String, String> modHashes = new HashMap<>();
        
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            String modId = mod.getMetadata().getId();
            if (!modId.equals("minecraft") && !modId.equals("java") && !modId.equals("fabricloader")) {
                try {
                    String hash = calculateModHash(mod);
                    // Null means hashing failed; such mods are omitted, so a receiver comparing
                    // maps sees them as absent.
                    if (hash != null) {
                        modHashes.put(modId, hash);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        
        return modHashes;
    }
    
    private static String calculateModHash(ModContainer mod) {
        try {
            // get mod file path
            Path modPath = mod.getOrigin().getPaths().get(0);
            // Only the first origin path is used; an empty path list throws, and the catch below
            // turns that into null.
            if (Files.exists(modPath) && Files.isRegularFile(modPath)) {
                return calculateFileHash(modPath);
            } else {
                // if not a file, generate a hash based on metadata
                return calculateMetadataHash(mod);
            }
        } catch (Exception e) {
            return null;
        }
    }
    
    private static String calculateFileHash(Path filePath) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Reads the whole file into memory at once, so memory use grows with the largest mod
            // file.
            byte[] bytes = Files.readAllBytes(filePath);
            byte[] hash = md.digest(bytes);
            return bytesToHex(hash);
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
    
    private static String calculateMetadataHash(ModContainer mod) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // use mod's metadata to generate a hash
            String metadata = mod.getMetadata().getId() + 
                            mod.getMetadata().getVersion().getFriendlyString();
            // Uses the platform default charset. For example, id a with version 1.0 hashes the
            // string a1.0, with no separator between the two parts.
            byte[] hash = md.digest(metadata.getBytes());
            return bytesToHex(hash);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
    
    private static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            // %02x on a byte prints its unsigned value in two digits, so -1 gives ff and 10 gives
            // 0a; a 32-byte SHA-256 digest therefore yields 64 characters.
            result.append(String.format("%02x", b));
        }
        return result.toString();
    }
}
