package net.minecraft;

/** Stand-in for Minecraft's CommandRegistryAccess (class_7157): only handed to command registration. */
public class class_7157 {
}
