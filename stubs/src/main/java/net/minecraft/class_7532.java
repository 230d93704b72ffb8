package net.minecraft;

/** Stand-in for Minecraft's player head drawer (intermediary class_7532). */
public final class class_7532 {
    private class_7532() {}

    public static void method_44445(class_332 ctx, class_2960 skin, int x, int y, int size, boolean hat,
            boolean upsideDown, int color) {
        ctx.drawHead(skin, x, y, size);
    }
}
