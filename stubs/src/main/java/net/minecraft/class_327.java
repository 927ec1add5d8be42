package net.minecraft;

/** Stand-in for Minecraft's TextRenderer (class_327): every character is 6 pixels wide. */
public class class_327 {
    public int method_1727(String text) {
        // Minecraft measures each glyph and skips formatting codes.
        return text.length() * 6;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }
}
