package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Stand-in for Fabric Loader's FabricLoader: the game directory, and the mods found at start: each
 * fabric.mod.json on the class path, and each jar in the game directory's mods folder that holds one.
 */
public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir;
    private final List<ModContainer> mods = new ArrayList<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Called once by the game's start, before any mod class loads. */
    public void start(Path gameDir) throws Exception {
        this.gameDir = gameDir;
        Files.createDirectories(getConfigDir());
        for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
            Path origin = url.getProtocol().equals("jar")
                    ? Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())
                    : Path.of(url.toURI()).getParent();
            try (InputStream in = url.openStream()) {
                mods.add(read(in, origin));
            }
        }
        Path modsDir = gameDir.resolve("mods");
        if (Files.isDirectory(modsDir)) {
            try (Stream<Path> files = Files.list(modsDir)) {
                for (Path jar : files.filter(file -> file.toString().endsWith(".jar")).sorted().toList()) {
                    try (JarFile file = new JarFile(jar.toFile())) {
                        if (file.getEntry("fabric.mod.json") != null) {
                            mods.add(read(file.getInputStream(file.getEntry("fabric.mod.json")), jar));
                        }
                    }
                }
            }
        }
    }

    private static ModContainer read(InputStream in, Path origin) throws IOException {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        return new ModContainer(json.get("id").getAsString(), json.get("version").getAsString(), origin);
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public List<ModContainer> getAllMods() {
        // Callers get the live, changeable list; Fabric Loader returns an unmodifiable collection
        // that also lists built-in mods such as minecraft and java.
        return mods;
    }
}
