package net.minecraft;

/** Stand-in for Minecraft's ShulkerBulletEntity (intermediary class_1678). */
public class class_1678 extends class_1676 {
    public class_1678() {
        super(0.3125, 0.3125);
    }
}
