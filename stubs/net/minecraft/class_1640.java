package net.minecraft;

/** Stand-in for Minecraft's WitchEntity (intermediary class_1640). */
public class class_1640 extends class_1308 {
    public class_1640() {
        super(0.6, 1.95);
    }
}
