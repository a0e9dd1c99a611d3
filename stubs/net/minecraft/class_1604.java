package net.minecraft;

/** Stand-in for Minecraft's PillagerEntity (intermediary class_1604). */
public class class_1604 extends class_1308 {
    public class_1604() {
        super(0.6, 1.95);
    }
}
