package net.minecraft;

/** Stand-in for Minecraft's key input record (intermediary class_11908): key code, scancode, modifiers. */
public record class_11908(int comp_4795, int scancode, int modifiers) {
}
