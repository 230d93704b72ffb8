package net.minecraft;

/** Stand-in for Minecraft's overlay texture (intermediary class_4608): the "no overlay" value. */
public final class class_4608 {
    public static final int field_21444 = 0;

    private class_4608() {}
}
