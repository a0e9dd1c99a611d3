package net.minecraft;

/** Stand-in for Minecraft's RegistryEntry (intermediary class_6880); only a type here. */
public interface class_6880<T> {
}
