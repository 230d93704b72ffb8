package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

/** Stand-in for Fabric's world render context: the frame's matrix stack and vertex consumers. */
public record WorldRenderContext(class_4587 matrices, class_4597 consumers) {
}
