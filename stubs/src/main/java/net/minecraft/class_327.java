package net.minecraft;

import org.joml.Matrix4f;

/** Stand-in for Minecraft's text renderer (intermediary class_327): 6 px per character; world text is recorded. */
public class class_327 {
    public int method_1727(String text) {
        return text.length() * 6;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    public void method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            class_4597 consumers, class_6415 layerType, int background, int light) {
        consumers.record("world text \"" + text + "\"", matrix);
    }

    /** Text layer type. */
    public enum class_6415 {
        field_33994
    }
}
