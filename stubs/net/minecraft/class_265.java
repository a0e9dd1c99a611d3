package net.minecraft;

/** Stand-in for Minecraft's VoxelShape (intermediary class_265): one box in block-local 0..1 space, or empty. */
public class class_265 {
    public static final class_265 EMPTY = new class_265(null);
    public static final class_265 FULL_CUBE = new class_265(new class_238(0, 0, 0, 1, 1, 1));

    private final class_238 box;

    public class_265(class_238 box) {
        this.box = box;
    }

    public boolean method_1110() {
        return box == null;
    }

    public class_238 method_1107() {
        // An empty shape gives null here; Minecraft throws when asked for an empty shape's bounds.
        return box;
    }
}
