package net.minecraft.server;

import java.util.concurrent.Executor;

import net.minecraft.class_3324;

/** Stand-in for Minecraft's MinecraftServer: its players, and the tasks it runs. */
public class MinecraftServer implements Executor {
    private final class_3324 playerManager = new class_3324();

    public class_3324 method_3760() {
        return playerManager;
    }

    /** Runs the task at once, on the calling thread. */
    @Override
    public void execute(Runnable task) {
        // From other threads, Minecraft queues it for the server thread.
        task.run();
    }
}
