package net.minecraft;

/** Stand-in for Minecraft's render pipelines holder (intermediary class_10799): only the GUI textured pipeline. */
public final class class_10799 {
    public static final class_10799 field_56883 = new class_10799("gui_textured");

    private final String name;

    private class_10799(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
