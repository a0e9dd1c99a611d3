package net.minecraft;

/**
 * Stand-in for Minecraft's WorldRenderer (intermediary class_761): draws nothing itself; the box
 * outline helper records each box into the line consumer.
 */
public class class_761 {
    /** The world render the launcher runs each frame, before the mixins' TAIL handlers. */
    public void render() {
    }

    public static void method_22980(class_4587 matrices, class_4588 consumer, double minX, double minY, double minZ,
                                    double maxX, double maxY, double maxZ, float r, float g, float b, float a) {
        class_243 t = matrices.translation();
        consumer.boxes.add(new class_238(minX, minY, minZ, maxX, maxY, maxZ).method_997(t));
    }
}
