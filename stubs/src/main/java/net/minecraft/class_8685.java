package net.minecraft;

/** Stand-in for Minecraft's skin textures record (intermediary class_8685): only the body texture. */
public record class_8685(class_8685.Texture comp_1626) {
    /** The texture asset: its id. */
    public record Texture(class_2960 comp_3627) {
    }
}
