package net.minecraft;

/** Stand-in for Minecraft's entity pose (intermediary class_4050): standing or crouching. */
public enum class_4050 {
    STANDING,
    CROUCHING
}
