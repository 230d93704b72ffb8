package net.minecraft;

import org.joml.Quaternionf;

/** Stand-in for Minecraft's rotation axis (intermediary class_7833): field_40718 turns about +Y. */
@FunctionalInterface
public interface class_7833 {
    class_7833 field_40718 = radians -> new Quaternionf().rotationY(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
