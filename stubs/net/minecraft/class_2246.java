package net.minecraft;

/**
 * Stand-in for Minecraft's Blocks (intermediary class_2246): the block kinds the stand-in world
 * knows. FIRE and SOUL_FIRE keep their intermediary names because the mod reads them.
 */
public final class class_2246 {
    public static final class_2248 AIR = new class_2248(class_265.EMPTY);
    public static final class_2248 STONE = new class_2248(class_265.FULL_CUBE);
    public static final class_2248 STAIRS = new class_2510();
    public static final class_2248 field_10036 = new class_2248(class_265.EMPTY);
    public static final class_2248 field_22089 = new class_2248(class_265.EMPTY);

    private class_2246() {}
}
