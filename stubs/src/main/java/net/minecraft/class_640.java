package net.minecraft;

import java.util.UUID;

/** Stand-in for Minecraft's player list entry (intermediary class_640): uuid, name and skin. */
public class class_640 {
    private final UUID uuid;
    private final String name;
    private final class_8685 skin;

    public class_640(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
        this.skin = class_1068.method_4648(uuid);
    }

    public class_8685 method_52810() {
        return skin;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }
}
