package net.minecraft;

import java.util.Map;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's input utilities (intermediary class_3675): input types (class_307) and keys (class_306). */
public final class class_3675 {
    private static final Map<Integer, String> KEY_NAMES = Map.ofEntries(Map.entry(32, "Space"),
            Map.entry(256, "Escape"), Map.entry(257, "Enter"), Map.entry(258, "Tab"), Map.entry(259, "Backspace"),
            Map.entry(261, "Delete"), Map.entry(340, "Left Shift"), Map.entry(341, "Left Control"),
            Map.entry(342, "Left Alt"), Map.entry(344, "Right Shift"), Map.entry(345, "Right Control"),
            Map.entry(346, "Right Alt"));

    private class_3675() {}

    /** Input type: keyboard (field_1668) or mouse (field_1672). */
    public enum class_307 {
        field_1668,
        field_1672;

        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }

    /** One key or mouse button. */
    public record class_306(class_307 type, int code) {
        /**
         * Names are plain English literals here, GLFW's name upper-cased or Key with the code as
         * fallback, where the game mostly returns translatable text.
         */
        public class_2561 method_27445() {
            if (type == class_307.field_1672) {
                return class_2561.method_43470(code == 0 ? "Left Button" : code == 1 ? "Right Button"
                        : code == 2 ? "Middle Button" : "Mouse " + (code + 1));
            }
            String name = KEY_NAMES.get(code);
            if (name == null) {
                try {
                    name = GLFW.glfwGetKeyName(code, 0);
                } catch (RuntimeException | LinkageError e) {
                    name = null;
                }
                name = name == null ? "Key " + code : name.toUpperCase();
            }
            return class_2561.method_43470(name);
        }
    }
}
