package net.minecraft;

/** Stand-in for Minecraft's ArrowEntity (intermediary class_1667). */
public class class_1667 extends class_1676 {
    public class_1667() {
        super(0.5, 0.5);
    }
}
