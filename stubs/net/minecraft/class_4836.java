package net.minecraft;

/** Stand-in for Minecraft's PiglinEntity (intermediary class_4836). */
public class class_4836 extends class_1308 {
    public class_4836() {
        super(0.6, 1.95);
    }
}
