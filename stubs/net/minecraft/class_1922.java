package net.minecraft;

/** Stand-in for Minecraft's BlockView (intermediary class_1922); a marker the world implements. */
public interface class_1922 {
}
