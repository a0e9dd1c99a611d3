package net.minecraft;

/** Stand-in for Minecraft's SmallFireballEntity (intermediary class_1677). */
public class class_1677 extends class_1676 {
    public class_1677() {
        super(0.3125, 0.3125);
    }
}
