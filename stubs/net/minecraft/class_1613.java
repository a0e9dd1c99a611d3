package net.minecraft;

/** Stand-in for Minecraft's SkeletonEntity (intermediary class_1613). */
public class class_1613 extends class_1308 {
    public class_1613() {
        super(0.6, 1.99);
    }
}
