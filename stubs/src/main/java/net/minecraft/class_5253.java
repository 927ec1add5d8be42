package net.minecraft;

/** Stand-in for Minecraft's ColorHelper (class_5253). */
public class class_5253 {
    /** Stand-in for ColorHelper.Argb: packs a colour into one int. */
    public static class class_5254 {
        public static int method_27764(int alpha, int red, int green, int blue) {
            return alpha << 24 | red << 16 | green << 8 | blue;
        }
    }
}
