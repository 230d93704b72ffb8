package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's local player (intermediary class_746). */
public class class_746 extends class_1657 {
    public class_746(UUID uuid, String name) {
        super(uuid, name);
    }
}
