package net.minecraft;

/** Stand-in for Minecraft's Camera (intermediary class_4184): a position the launcher sets each frame. */
public class class_4184 {
    public class_243 pos = class_243.field_1353;

    public class_243 method_19326() {
        return pos;
    }
}
