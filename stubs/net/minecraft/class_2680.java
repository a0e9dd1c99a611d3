package net.minecraft;

/** Stand-in for Minecraft's BlockState (intermediary class_2680). */
public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public boolean method_27852(class_2248 b) {
        return block == b;
    }

    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return block.collisionShape();
    }

    /**
     * Only AIR counts here; Minecraft also treats cave air and void air as air.
     */
    public boolean method_26215() {
        return block == class_2246.AIR;
    }

    public class_2248 method_26204() {
        return block;
    }
}
