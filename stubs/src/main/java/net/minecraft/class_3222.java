package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server, by name. */
public class class_3222 {
    private final String name;
    public class_3244 field_13987;

    public class_3222(String name) {
        this.name = name;
    }

    public UUID method_5667() {
        // Name-based like offline mode; Minecraft keeps each player's own UUID.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }
}
