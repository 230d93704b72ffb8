package net.minecraft;

/** Stand-in for Minecraft's render layers (intermediary class_12249): a layer is its texture. */
public final class class_12249 {
    private final class_2960 texture;

    private class_12249(class_2960 texture) {
        this.texture = texture;
    }

    public static class_12249 method_75994(class_2960 texture) {
        return new class_12249(texture);
    }

    public class_2960 texture() {
        return texture;
    }
}
