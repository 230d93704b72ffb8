package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's default skin helper (intermediary class_1068): one default skin for every uuid. */
public final class class_1068 {
    private static final class_8685 DEFAULT = new class_8685(new class_8685.Texture(
            class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png")));

    private class_1068() {}

    public static class_8685 method_4648(UUID uuid) {
        return DEFAULT;
    }
}
