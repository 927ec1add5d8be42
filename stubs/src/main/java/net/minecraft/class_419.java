package net.minecraft;

/** Stand-in for Minecraft's DisconnectedScreen (class_419): the screen a disconnected client shows. */
public class class_419 extends class_437 {
    public class_419(class_2561 title) {
        super(title);
    }

    @Override
    protected void method_25426() {
        // Adds no widgets; Minecraft adds a button back.
        super.method_25426();
    }
}
