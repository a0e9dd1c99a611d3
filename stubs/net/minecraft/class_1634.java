package net.minecraft;

/** Stand-in for Minecraft's VexEntity (intermediary class_1634): its flag byte (bit 1 = charging) is tracked data. */
public class class_1634 extends class_1308 {
    protected static final class_2940<Byte> field_7410 = new class_2940<>();

    public class_1634() {
        super(0.4, 0.8);
        method_5841().set(field_7410, (byte) 0);
    }

    /** Scene setup: sets or clears the charging bit. */
    public void setCharging(boolean charging) {
        byte flags = method_5841().method_12789(field_7410);
        method_5841().set(field_7410, (byte) (charging ? flags | 1 : flags & ~1));
    }
}
