package net.minecraft;

/** Stand-in for Minecraft's BlazeEntity (intermediary class_1545). */
public class class_1545 extends class_1308 {
    public class_1545() {
        super(0.6, 1.8);
    }
}
