package net.minecraft;

/** Stand-in for Minecraft's StrayEntity (intermediary class_1627). */
public class class_1627 extends class_1308 {
    public class_1627() {
        super(0.6, 1.99);
    }
}
