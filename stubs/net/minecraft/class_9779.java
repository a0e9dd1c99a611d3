package net.minecraft;

/** Stand-in for Minecraft's RenderTickCounter (intermediary class_9779); only a type here. */
public class class_9779 {
}
