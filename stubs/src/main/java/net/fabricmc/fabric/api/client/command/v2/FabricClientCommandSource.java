package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

/** Stand-in for Fabric API's FabricClientCommandSource: a client command's feedback and errors are printed. */
public class FabricClientCommandSource {
    /**
     * Prints the text, where Fabric API shows it in the chat.
     */
    public void sendFeedback(class_2561 message) {
        System.out.println(message.getString());
    }

    public void sendError(class_2561 message) {
        System.out.println(message.getString());
    }
}
