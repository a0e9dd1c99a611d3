package net.minecraft;

/** Stand-in for Minecraft's GhastEntity (intermediary class_1571). */
public class class_1571 extends class_1308 {
    public class_1571() {
        super(4.0, 4.0);
    }
}
