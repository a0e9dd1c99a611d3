package net.minecraft;

/** Stand-in for Minecraft's Fluid (intermediary class_3611); only a type argument here. */
public class class_3611 {
}
