package net.minecraft;

/** Stand-in for Minecraft's server list entry (intermediary class_642): name and address. */
public class class_642 {
    public String field_3761;
    private final String name;

    public class_642(String name, String address) {
        this.name = name;
        this.field_3761 = address;
    }

    public String getName() {
        return name;
    }
}
