package net.minecraft;

/** Stand-in for Minecraft's block state (intermediary class_2680): which block it is. */
public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) {
        this.block = block;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public class_2248 getBlock() {
        return block;
    }
}
