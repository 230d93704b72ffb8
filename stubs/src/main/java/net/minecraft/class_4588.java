/*
 * Logs a draw every fourth vertex; unlike Minecraft's, it ignores UV, color, overlay, light and
 * normals.
 */
package net.minecraft;

/** Stand-in for Minecraft's vertex consumer (intermediary class_4588): records each quad at its first vertex. */
public class class_4588 {
    private final class_4597 provider;
    private final class_2960 texture;
    private int vertices;

    class_4588(class_4597 provider, class_2960 texture) {
        this.provider = provider;
        this.texture = texture;
    }

    public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        if (vertices++ % 4 == 0) {
            provider.record("world " + texture, entry.method_23761());
        }
        return this;
    }

    public class_4588 method_22913(float u, float v) {
        return this;
    }

    public class_4588 method_1336(int r, int g, int b, int a) {
        return this;
    }

    public class_4588 method_22922(int overlay) {
        return this;
    }

    public class_4588 method_60803(int light) {
        return this;
    }

    public class_4588 method_22914(float x, float y, float z) {
        return this;
    }
}
