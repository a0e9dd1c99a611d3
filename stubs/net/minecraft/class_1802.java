package net.minecraft;

/** Stand-in for Minecraft's Items (intermediary class_1802). */
public final class class_1802 {
    public static final class_1792 field_8547 = new class_1792();

    private class_1802() {}
}
