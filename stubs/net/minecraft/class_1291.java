package net.minecraft;

/** Stand-in for Minecraft's StatusEffect (intermediary class_1291); only a type argument here. */
public class class_1291 {
}
