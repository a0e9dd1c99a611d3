package net.minecraft;

/** Stand-in for Minecraft's DrownedEntity (intermediary class_1551). */
public class class_1551 extends class_1308 {
    public class_1551() {
        super(0.6, 1.95);
    }
}
