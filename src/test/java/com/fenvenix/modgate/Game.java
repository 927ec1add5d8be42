package com.fenvenix.modgate;

import com.fenvenix.modgate.config.ModInfo;
import com.fenvenix.modgate.util.ModHasher;
import com.fenvenix.modgate.util.ModVersionUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.minecraft.client.main.Main;

/** The game, started once a test JVM in a temporary game directory with three mod jars; what it prints is kept. */
final class Game {
    static final Path DIR;
    static final String CONFIG_AT_START;
    private static final ByteArrayOutputStream PRINTED = new ByteArrayOutputStream();
    private static final Gson GSON = new Gson();
    /** Where what was printed stood, and when, as the lines were last typed. */
    private static int mark;
    private static long typedAt;

    static {
        try {
            DIR = Files.createTempDirectory("modgate-game");
            Files.createDirectories(DIR.resolve("mods"));
            // Each jar holds only fabric.mod.json, so its id and version are all the loader
            // learns.
            for (String[] mod : new String[][] {{"alpha", "1.1"}, {"beta", "2.2"}, {"gamma", "3.3"}}) {
                try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(DIR.resolve("mods/" + mod[0] + ".jar")))) {
                    jar.putNextEntry(new JarEntry("fabric.mod.json"));
                    jar.write(("{\"id\": \"" + mod[0] + "\", \"version\": \"" + mod[1] + "\"}").getBytes(StandardCharsets.UTF_8));
                }
            }
            PrintStream console = System.out;
            // Every byte printed is kept for run and await and also passed to the real console.
            // Autoflush keeps PRINTED current after each println.
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    // Single bytes take the array path so that both copies stay in the same order.
                    write(new byte[] {(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] bytes, int offset, int length) {
                    PRINTED.write(bytes, offset, length);
                    console.write(bytes, offset, length);
                }
            }, true, StandardCharsets.UTF_8));
            Main.start(DIR);
            // Read before any test rewrites it, so the file that start created can still be
            // checked.
            CONFIG_AT_START = Files.readString(DIR.resolve("modgate/modgate.json"));
        } catch (Exception e) {
            // Any failure here fails the class, and with it every test that uses Game.
            throw new ExceptionInInitializerError(e);
        }
    }

    private Game() {
    }

    /** Types the lines; returns what was printed meanwhile. */
    static String run(String... lines) {
        // The mark and the time are set before typing, so await also counts output the lines set
        // off later.
        mark = PRINTED.size();
        typedAt = System.currentTimeMillis();
        for (String line : lines) {
            Main.run(line);
        }
        return printedSince(mark);
    }

    /** Waits for the text to be printed since the lines last typed; returns the milliseconds since they were typed. */
    static long await(String text, long timeoutMillis) throws InterruptedException {
        // Polls every 100 ms. The timeout counts from when the lines were typed, not from this
        // call.
        while (!printedSince(mark).contains(text)) {
            if (System.currentTimeMillis() - typedAt > timeoutMillis) {
                throw new AssertionError("Not printed within " + timeoutMillis + " ms: " + text);
            }
            Thread.sleep(100);
        }
        return System.currentTimeMillis() - typedAt;
    }

    /** This client joins and fails the check: waits until it is disconnected. */
    static void joinAndFail() throws InterruptedException {
        run("join");
        await("Player lost connection: ModGate: Mod verification failed", 5_000);
    }

    private static String printedSince(int mark) {
        byte[] all = PRINTED.toByteArray();
        return new String(Arrays.copyOfRange(all, mark, all.length), StandardCharsets.UTF_8);
    }

    static Map<String, String> installed() {
        return ModHasher.generateModHashes();
    }

    /** Writes modgate.json with these names and hashes (versions as installed, else 0.1) and reloads it. */
    static void require(Map<String, String> hashes) throws IOException {
        Map<String, String> versions = ModVersionUtil.getModVersions();
        List<Map<String, ModInfo>> list = new ArrayList<>();
        // One single-key object per mod. A mod that is not installed gets version 0.1, which the
        // details screen shows.
        hashes.forEach((name, hash) -> list.add(Map.of(name, new ModInfo(versions.getOrDefault(name, "0.1"), hash))));
        Files.writeString(DIR.resolve("modgate/modgate.json"), GSON.toJson(list));
        run("/modgate reload");
    }

    /** Reads a list of single-key objects, one a mod, as each name's "version hash". */
    static Map<String, String> readMods(String file) throws IOException {
        List<Map<String, ModInfo>> list = GSON.fromJson(Files.readString(DIR.resolve(file)),
                new TypeToken<List<Map<String, ModInfo>>>() {}.getType());
        Map<String, String> mods = new HashMap<>();
        for (Map<String, ModInfo> mod : list) {
            // Without this check, an object holding no mod or several mods would be read without
            // notice.
            if (mod.size() != 1) {
                throw new AssertionError("Not a single-key object: " + mod.keySet());
            }
            mod.forEach((name, info) -> mods.put(name, info.getVersion() + " " + info.getHash()));
        }
        return mods;
    }

    /** The installed mods as readMods gives them. */
    static Map<String, String> installedMods() {
        Map<String, String> versions = ModVersionUtil.getModVersions();
        Map<String, String> mods = new HashMap<>();
        // A hashed mod with no loaded version would read as "null" followed by its hash.
        installed().forEach((name, hash) -> mods.put(name, versions.get(name) + " " + hash));
        return mods;
    }
}
