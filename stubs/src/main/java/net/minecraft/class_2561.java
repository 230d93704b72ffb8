package net.minecraft;

/** Stand-in for Minecraft's text (intermediary class_2561): literal or translatable, resolved from en_us.json. */
public interface class_2561 {
    String getString();

    static class_5250 method_43471(String key) {
        return new class_5250(key, true);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(key, true, args);
    }

    static class_5250 method_43470(String literal) {
        return new class_5250(literal, false);
    }

    static class_5250 method_43473() {
        return new class_5250("", false);
    }
}
