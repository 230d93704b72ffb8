package net.minecraft;

import org.joml.Quaternionf;

/** Stand-in for Minecraft's camera (intermediary class_4184): at the local player's eyes; rotation settable. */
public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    public class_243 method_71156() {
        return pos;
    }

    public Quaternionf method_23767() {
        return rotation;
    }

    public void setRotation(Quaternionf rotation) {
        this.rotation.set(rotation);
    }

    /** Moves the camera to the entity's eyes. */
    public void update(class_1297 focus, float tickDelta) {
        class_243 p = focus.method_30950(tickDelta);
        pos = new class_243(p.field_1352, p.field_1351 + focus.method_18381(focus.method_18376()), p.field_1350);
    }
}
