package net.fabricmc.api;

/** Stand-in for Fabric Loader's EnvType: the side a class is for. */
public enum EnvType {
    CLIENT,
    SERVER
}
