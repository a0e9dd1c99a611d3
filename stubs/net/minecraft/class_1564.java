package net.minecraft;

/** Stand-in for Minecraft's EvokerEntity (intermediary class_1564). */
public class class_1564 extends class_1308 {
    public class_1564() {
        super(0.6, 1.95);
    }
}
