package net.fabricmc.fabric.api.networking.v1;

/** Stand-in for Fabric API's PacketSender: only handed on to connection listeners. */
public interface PacketSender {
}
