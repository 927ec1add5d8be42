package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_419;
import net.minecraft.class_437;
import net.minecraft.class_642;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stand-in for the game's start and for Fabric Loader's part in it: the example host that plays
 * Minecraft for this mod. One server and this one client live in this process; typed lines drive them.
 */
public class Main {
    public static final MinecraftServer SERVER = new MinecraftServer();
    public static final CommandDispatcher<class_2168> SERVER_COMMANDS = new CommandDispatcher<>();
    public static final CommandDispatcher<FabricClientCommandSource> CLIENT_COMMANDS = new CommandDispatcher<>();

    /** The disconnect screen as the mixins weave it: the class shown, and what runs after its init. */
    private static Constructor<? extends class_437> disconnectScreen;
    private static final List<Method> disconnectScreenInjections = new ArrayList<>();

    /**
     * Minecraft's Main parses launch options and opens the game window. This one takes only an
     * optional game directory, then drives the game from lines typed on standard input until
     * "quit" or the end of input.
     */
    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "").toAbsolutePath());
        System.out.println("Ready: /COMMAND, join [NAME], render [X Y], click LABEL, scroll N, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            run(line.trim());
        }
    }

    /** Finds the mods, weaves the mixins, runs the entry points and registers the commands, once. */
    public static void start(Path gameDir) throws Exception {
        FabricLoader.getInstance().start(gameDir);
        class_310.method_1551().field_1697 = gameDir.toFile();
        JsonObject mod = json("fabric.mod.json");
        disconnectScreen = class_419.class.getConstructor(class_2561.class);
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            weave(json(config.getAsString()));
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
        // The registration environment is passed as null here, while Fabric API hands server
        // command callbacks the dedicated or integrated environment.
        CommandRegistrationCallback.EVENT.invoker().register(SERVER_COMMANDS, new class_7157(), null);
        ClientCommandRegistrationCallback.EVENT.invoker().register(CLIENT_COMMANDS, new class_7157());
    }

    /** Each client mixin whose target is the disconnect screen: its class is shown, its TAIL injections run after init. */
    private static void weave(JsonObject config) throws Exception {
        for (JsonElement name : config.getAsJsonArray("client")) {
            String className = config.get("package").getAsString() + "." + name.getAsString();
            ClassNode node = new ClassNode();
            try (InputStream in = resource(className.replace('.', '/') + ".class")) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            if (!mixinTargets(node).contains(Type.getType(class_419.class))) {
                continue;
            }
            // Mixin merges a mixin's members into the target class's bytecode. Here the mixin
            // class itself must extend the screen and declare a constructor taking class_2561, and
            // it is shown in place of class_419. Only client mixins aimed at class_419, and only
            // their @Inject handlers at TAIL, are honoured.
            Class<? extends class_437> mixin = Class.forName(className).asSubclass(class_437.class);
            for (Method method : mixin.getDeclaredMethods()) {
                Inject inject = method.getAnnotation(Inject.class);
                if (inject == null || !inject.at()[0].value().equals("TAIL")) {
                    continue;
                }
                for (String target : inject.method()) {
                    if (Arrays.stream(class_419.class.getDeclaredMethods()).noneMatch(m -> m.getName().equals(target))) {
                        throw new IllegalStateException("Injection failed: @Inject " + className + "::" + method.getName()
                                + " names method '" + target + "', which " + class_419.class.getName() + " does not declare");
                    }
                }
                method.setAccessible(true);
                disconnectScreenInjections.add(method);
            }
            disconnectScreen = mixin.getDeclaredConstructor(class_2561.class);
            disconnectScreen.setAccessible(true);
        }
    }

    /** @Mixin is kept only in the class file, so it is read there. */
    private static List<?> mixinTargets(ClassNode node) {
        for (AnnotationNode annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (annotation.desc.equals(Type.getDescriptor(Mixin.class))) {
                return (List<?>) annotation.values.get(annotation.values.indexOf("value") + 1);
            }
        }
        return List.of();
    }

    /** Runs one typed line; what goes wrong is printed. */
    public static void run(String line) {
        String[] words = line.split(" +");
        try {
            switch (words[0]) {
                case "join" -> {
                    if (words.length > 1) {
                        // A player whose client lacks this mod: nothing in this process answers for it.
                        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(SERVER, new class_3222(words[1]), null), null, SERVER);
                    } else {
                        join(new class_642("localhost"));
                    }
                }
                case "render" -> screen().method_25394(new class_332(), words.length > 2 ? Integer.parseInt(words[1]) : 0,
                        words.length > 2 ? Integer.parseInt(words[2]) : 0, 0);
                case "click" -> click(line.substring(words[0].length()).trim());
                case "scroll" -> screen().method_25401(class_310.WIDTH / 2.0, class_310.HEIGHT / 2.0, 0, Double.parseDouble(words[1]));
                default -> {
                    if (!line.startsWith("/")) {
                        throw new IllegalArgumentException("Unknown line: " + line);
                    }
                    String input = line.substring(1);
                    if (CLIENT_COMMANDS.knows(words[0].substring(1))) {
                        CLIENT_COMMANDS.execute(input, new FabricClientCommandSource());
                    } else {
                        // Server commands typed here always run with permission level 4. In the
                        // game, a command runs at the permission level of the player who typed it.
                        SERVER_COMMANDS.execute(input, new class_2168(4));
                    }
                }
            }
        } catch (RuntimeException e) {
            System.out.println(e.getMessage());
        }
    }

    /** This client joins the server; a connection it still had is closed first. */
    public static void join(class_642 serverInfo) {
        class_310 client = class_310.method_1551();
        if (client.connection != null) {
            client.connection.close(class_2561.method_43470("Disconnected"));
        }
        client.method_1507(null);
        client.serverInfo = serverInfo;
        client.field_1724 = new class_746();
        client.connection = new class_3244(SERVER, new class_3222("Player"), Main::disconnected);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, client);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(client.connection, null, SERVER);
    }

    /** The server disconnected this client: it leaves the server and shows the disconnect screen. */
    private static void disconnected(class_2561 reason) {
        class_310 client = class_310.method_1551();
        client.serverInfo = null;
        client.field_1724 = null;
        client.connection = null;
        try {
            class_437 screen = disconnectScreen.newInstance(class_2561.method_43470("Disconnected"));
            client.method_1507(screen);
            for (Method injection : disconnectScreenInjections) {
                // Each injection runs by reflection after init has returned, with a new
                // CallbackInfo. Mixin would instead weave it into method_25426 just before that
                // method returns.
                injection.invoke(screen, new CallbackInfo(injection.getName(), false));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class_437 screen() {
        class_437 screen = class_310.method_1551().screen;
        if (screen == null) {
            throw new IllegalStateException("No screen is shown");
        }
        return screen;
    }

    private static void click(String label) {
        for (class_4185 button : List.copyOf(screen().widgets())) {
            if (class_332.plain(button.getMessage().getString()).contains(label)) {
                button.press();
                return;
            }
        }
        throw new IllegalArgumentException("No button labelled " + label);
    }

    private static JsonObject json(String name) throws IOException {
        try (InputStream in = resource(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static InputStream resource(String name) {
        return Main.class.getClassLoader().getResourceAsStream(name);
    }
}
