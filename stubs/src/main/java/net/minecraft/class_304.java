package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Minecraft's key binding (intermediary class_304): counts presses of its key until they are consumed. */
public class class_304 {
    private static final List<class_304> REGISTERED = new CopyOnWriteArrayList<>();

    private final String translationKey;
    private final class_3675.class_306 key;
    private final String category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.key = type.method_1447(code);
        this.category = category;
    }

    /** Consumes one press; false when none is left. */
    public synchronized boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public synchronized void press() {
        timesPressed++;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public String getCategory() {
        return category;
    }

    public class_3675.class_306 getKey() {
        return key;
    }

    public static void register(class_304 binding) {
        REGISTERED.add(binding);
    }

    /** A key or mouse button went down outside screens: counts as a press of each binding on it. */
    public static void onPressed(class_3675.class_307 type, int code) {
        for (class_304 binding : REGISTERED) {
            if (binding.key.type() == type && binding.key.code() == code) {
                binding.press();
            }
        }
    }
}
