package net.minecraft;

/** Stand-in for Minecraft's crosshair hit result (intermediary class_239). */
public abstract class class_239 {
}
