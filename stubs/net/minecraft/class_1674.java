package net.minecraft;

/** Stand-in for Minecraft's FireballEntity (intermediary class_1674). */
public class class_1674 extends class_1676 {
    public class_1674() {
        super(1.0, 1.0);
    }
}
