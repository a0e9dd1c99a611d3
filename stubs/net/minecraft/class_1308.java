package net.minecraft;

/** Stand-in for Minecraft's MobEntity (intermediary class_1308): a target and an attacking flag. */
public class class_1308 extends class_1309 {
    public class_1309 target;
    public boolean attacking;

    public class_1308(double width, double height) {
        super(width, height);
    }

    public class_1309 method_5968() {
        return target;
    }

    public boolean method_6510() {
        return attacking;
    }
}
