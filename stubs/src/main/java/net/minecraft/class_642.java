package net.minecraft;

/** Stand-in for Minecraft's ServerInfo (class_642): a server the client knows, by address. */
public class class_642 {
    public final String field_3761;

    public class_642(String address) {
        this.field_3761 = address;
    }
}
