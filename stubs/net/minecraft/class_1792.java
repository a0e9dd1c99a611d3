package net.minecraft;

/** Stand-in for Minecraft's Item (intermediary class_1792); only a type here. */
public class class_1792 {
}
