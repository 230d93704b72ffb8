package net.minecraft;

import java.util.List;
import java.util.Locale;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Stand-in for Minecraft's vertex consumer provider (intermediary class_4597): hands out recording consumers. */
public class class_4597 {
    private final List<String> log;

    public class_4597(List<String> log) {
        this.log = log;
    }

    public class_4588 method_73477(class_12249 layer) {
        class_332.requireTexture(layer.texture());
        return new class_4588(this, layer.texture());
    }

    /** Records a world draw at the matrix's translation (camera-relative position). */
    public void record(String what, Matrix4f matrix) {
        Vector3f t = matrix.getTranslation(new Vector3f());
        log.add(String.format(Locale.ROOT, "%s at %.2f,%.2f,%.2f", what, t.x, t.y, t.z));
    }
}
