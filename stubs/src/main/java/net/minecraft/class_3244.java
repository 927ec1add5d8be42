package net.minecraft;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

/** Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): the server's end of one player's connection. */
public class class_3244 {
    private final MinecraftServer server;
    private final class_3222 player;
    /**
     * This process's client at the other end, told why it is disconnected; null for a client without
     * this mod, which drops what it is sent.
     */
    public final Consumer<class_2561> client;
    private volatile boolean open = true;

    public class_3244(MinecraftServer server, class_3222 player, Consumer<class_2561> client) {
        this.server = server;
        this.player = player;
        this.client = client;
        player.field_13987 = this;
        server.method_3760().add(player);
    }

    public class_3222 method_32311() {
        return player;
    }

    public boolean method_48106() {
        return open;
    }

    /** The server tells the player's client why, then disconnects the player. */
    public void method_52396(class_2561 reason) {
        if (open && client != null) {
            client.accept(reason);
        }
        close(reason);
    }

    /** Closes the connection and forgets the player, unless it was closed already. */
    public void close(class_2561 reason) {
        synchronized (this) {
            if (!open) {
                return;
            }
            open = false;
        }
        server.method_3760().remove(player);
        System.out.println(player.method_5477().getString() + " lost connection: " + reason.getString());
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
    }
}
