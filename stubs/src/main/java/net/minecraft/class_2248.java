package net.minecraft;

/** Stand-in for Minecraft's block type (intermediary class_2248): a name and one state. */
public class class_2248 {
    private final String name;
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(String name) {
        this.name = name;
    }

    public class_2680 getDefaultState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
