package net.minecraft;

/** Stand-in for Minecraft's text formatting (intermediary class_124): the five codes TelvaNor uses. */
public enum class_124 {
    field_1068, // white
    field_1067, // bold
    field_1080, // gray
    field_1060, // green
    field_1061  // red
}
