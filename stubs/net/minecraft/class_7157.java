package net.minecraft;

/** Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157); only a type here. */
public interface class_7157 {
}
