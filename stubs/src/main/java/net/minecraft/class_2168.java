package net.minecraft;

import java.util.function.Supplier;

/** Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, at which permission level. */
public class class_2168 {
    private final int level;

    public class_2168(int level) {
        this.level = level;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored; Minecraft also informs other operators.
        System.out.println(feedback.get().getString());
    }

    public void method_9213(class_2561 message) {
        System.out.println(message.getString());
    }
}
