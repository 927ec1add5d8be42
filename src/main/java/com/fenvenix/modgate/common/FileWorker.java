/*
 * Writes a JSON string to a named file inside a named subfolder of the game directory, creating
 * the folder when missing and reporting progress and failures on standard output and error instead
 * of throwing.
 */
package com.fenvenix.modgate.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class FileWorker {
    public static void saveJSONToMinecraftFolder(String json, String folderName, String fileName) {
        try {
            // Get the Minecraft game directory
            Path gameDir = FabricLoader.getInstance().getGameDir();

            // Create the target directory if it doesn't exist
            Path targetFolder = gameDir.resolve(folderName);
            // createDirectories also builds any missing parent folders, so a nested folderName
            // works too.
            if (!Files.exists(targetFolder)) {
                Files.createDirectories(targetFolder);
                System.out.println("Created directory: " + targetFolder);
            }

            // Save the file with the provided filename
            Path filePath = targetFolder.resolve(fileName);
            // Replaces any existing file of the same name.
            Files.writeString(filePath, json);

            System.out.println("JSON saved to: " + filePath.toAbsolutePath());

        } catch (IOException e) {
            // The failure is only printed, so the caller gets no signal that nothing was written.
            System.err.println("Failed to save JSON file: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
