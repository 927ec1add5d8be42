package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;

/** Stand-in for Fabric API's ClientPlayConnectionEvents: this client has joined a server. */
public class ClientPlayConnectionEvents {
    public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, client) ->
            listeners.forEach(listener -> listener.onPlayReady(handler, sender, client)));

    @FunctionalInterface
    public interface Join {
        /** The handler is the client's end of the connection, which no caller here looks at. */
        void onPlayReady(Object handler, PacketSender sender, class_310 client);
    }
}
