package net.minecraft;

/** Stand-in for Minecraft's block registry holder (intermediary class_2246): air and the jukebox. */
public final class class_2246 {
    public static final class_2248 AIR = new class_2248("air");
    public static final class_2248 field_10223 = new class_2248("jukebox");

    private class_2246() {}
}
