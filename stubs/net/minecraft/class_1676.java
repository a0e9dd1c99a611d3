package net.minecraft;

/** Stand-in for Minecraft's ProjectileEntity (intermediary class_1676): a projectile with an owner. */
public class class_1676 extends class_1297 {
    public class_1297 owner;

    public class_1676(double width, double height) {
        super(width, height);
    }

    public class_1297 method_24921() {
        return owner;
    }
}
