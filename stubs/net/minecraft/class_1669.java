package net.minecraft;

/** Stand-in for Minecraft's EvokerFangsEntity (intermediary class_1669). */
public class class_1669 extends class_1297 {
    public class_1669() {
        super(0.5, 0.8);
    }
}
