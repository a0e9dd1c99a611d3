package net.minecraft;

/** Stand-in for Minecraft's RenderLayer (intermediary class_1921). */
public class class_1921 {
    private static final class_1921 LINES = new class_1921();

    public static class_1921 method_23594() {
        return LINES;
    }
}
