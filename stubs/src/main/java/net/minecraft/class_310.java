package net.minecraft;

import java.io.File;

/** Stand-in for Minecraft's MinecraftClient (class_310): the one client, its window, screen and server. */
public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;

    public File field_1697;
    public class_746 field_1724;
    public class_437 screen;
    public class_642 serverInfo;
    /** The server's end of this client's connection: client and server run in one process. */
    public class_3244 connection;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_642 method_1558() {
        return serverInfo;
    }

    public void method_1507(class_437 screen) {
        this.screen = screen;
        if (screen != null) {
            // Fixed size; Minecraft passes the scaled window size.
            screen.init(this, WIDTH, HEIGHT);
        }
    }
}
