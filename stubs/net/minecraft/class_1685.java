package net.minecraft;

/** Stand-in for Minecraft's TridentEntity (intermediary class_1685). */
public class class_1685 extends class_1676 {
    public class_1685() {
        super(0.5, 0.5);
    }
}
