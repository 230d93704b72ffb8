package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's other (remote) player as the client sees it (intermediary class_745). */
public class class_745 extends class_1657 {
    public class_745(UUID uuid, String name) {
        super(uuid, name);
    }
}
