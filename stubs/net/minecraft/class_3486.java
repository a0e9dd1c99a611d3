package net.minecraft;

/** Stand-in for Minecraft's FluidTags (intermediary class_3486). */
public final class class_3486 {
    public static final class_6862<class_3611> field_15517 = new class_6862<>("minecraft:water");
    public static final class_6862<class_3611> field_15518 = new class_6862<>("minecraft:lava");

    private class_3486() {}
}
