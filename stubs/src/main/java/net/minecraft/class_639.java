package net.minecraft;

/** Stand-in for Minecraft's ServerAddress (class_639): the address a client connects to. */
public record class_639(String address) {
    public static class_639 method_2950(String address) {
        // Kept whole; Minecraft splits host and port.
        return new class_639(address);
    }
}
