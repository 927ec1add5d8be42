package net.minecraft;

import net.minecraft.client.main.Main;

/** Stand-in for Minecraft's ConnectScreen (class_412): connecting joins the example host's server again. */
public class class_412 {
    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info,
                                    boolean quickPlay, Object cookies) {
        // Address ignored; Minecraft connects to it.
        Main.join(info);
    }
}
