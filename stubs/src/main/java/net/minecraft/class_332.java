package net.minecraft;

/**
 * Stand-in for Minecraft's DrawContext (class_332). Nothing is painted: each text drawn is printed,
 * without its formatting codes, as a user would read it on the screen.
 */
public class class_332 {
    public static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }

    /**
     * Draws nothing; Minecraft fills the rectangle with the colour.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_25303(renderer, text.getString(), centerX, y, color);
    }

    public void method_25303(class_327 renderer, String text, int x, int y, int color) {
        System.out.println(plain(text));
    }

    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        method_25303(renderer, text.getString(), x, y, color);
    }
}
