package net.minecraft;

/** Stand-in for Minecraft's ClientPlayerEntity (class_746): its chat messages are printed. */
public class class_746 {
    public void method_7353(class_2561 message, boolean overlay) {
        // Overlay ignored; Minecraft shows those above the hotbar.
        System.out.println(class_332.plain(message.getString()));
    }
}
