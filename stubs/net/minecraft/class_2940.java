package net.minecraft;

/** Stand-in for Minecraft's TrackedData (intermediary class_2940): a key into a data tracker. */
public final class class_2940<T> {
}
