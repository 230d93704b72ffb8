package net.minecraft;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Stand-in for Minecraft's GUI draw context (intermediary class_332): nothing is rasterised, each
 * draw is recorded as a line in the frame's log, at screen coordinates after the 2D matrix.
 */
public class class_332 {
    private static final Set<class_2960> FOUND = ConcurrentHashMap.newKeySet();

    private final List<String> log;
    private final int width;
    private final int height;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);

    public class_332(List<String> log, int width, int height) {
        this.log = log;
        this.width = width;
        this.height = height;
    }

    /** Fails loudly when the texture is not a class-path resource {@code assets/<namespace>/<path>}. */
    public static void requireTexture(class_2960 id) {
        if (!FOUND.contains(id)) {
            if (class_332.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath()) == null) {
                throw new IllegalStateException("Missing texture " + id + " (assets/" + id.getNamespace() + "/" + id.getPath() + ")");
            }
            FOUND.add(id);
        }
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1),
                String.format(Locale.ROOT, " #%08X", color));
    }

    public void method_25290(class_10799 pipeline, class_2960 texture, int x, int y, float u, float v,
            int w, int h, int texW, int texH) {
        requireTexture(texture);
        record("texture " + texture, x, y, w, h, "");
    }

    /** As in the game, text whose colour has a zero alpha byte is not drawn. */
    public void method_25303(class_327 font, String text, int x, int y, int color) {
        if (color >>> 24 == 0) {
            return;
        }
        Vector2f p = matrices.transformPosition(x, y, new Vector2f());
        log.add(String.format(Locale.ROOT, "text \"%s\" at %d,%d", text, Math.round(p.x), Math.round(p.y)));
    }

    public void method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        method_25303(font, text.getString(), x, y, color);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25303(font, text.getString(), centerX - font.method_27525(text) / 2, y, color);
    }

    public void method_71278() {
        log.add("blur");
    }

    /** A player head from a skin texture. */
    public void drawHead(class_2960 skin, int x, int y, int size) {
        requireTexture(skin);
        record("head " + skin, x, y, size, size, "");
    }

    private void record(String what, int x, int y, int w, int h, String suffix) {
        Vector2f a = matrices.transformPosition(x, y, new Vector2f());
        Vector2f b = matrices.transformPosition(x + w, y + h, new Vector2f());
        log.add(String.format(Locale.ROOT, "%s at %d,%d %dx%d%s", what, Math.round(a.x), Math.round(a.y),
                Math.round(b.x - a.x), Math.round(b.y - a.y), suffix));
    }
}
