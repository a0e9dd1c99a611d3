package net.minecraft;

/** Stand-in for Minecraft's PotionEntity (intermediary class_1686). */
public class class_1686 extends class_1676 {
    public class_1686() {
        super(0.25, 0.25);
    }
}
