package net.minecraft;

/** Stand-in for Minecraft's StairsBlock (intermediary class_2510); its shape is its full bounding box. */
public class class_2510 extends class_2248 {
    public class_2510() {
        // Stairs collide as a full cube here; in Minecraft their shape leaves the upper step open.
        super(class_265.FULL_CUBE);
    }
}
