package net.minecraft;

/** Stand-in for Minecraft's drawable (intermediary class_4068). */
public interface class_4068 {
    void method_25394(class_332 ctx, int mouseX, int mouseY, float delta);
}
