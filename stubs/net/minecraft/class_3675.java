package net.minecraft;

/** Stand-in for Minecraft's InputUtil (intermediary class_3675). */
public final class class_3675 {
    private class_3675() {}

    /** Stand-in for InputUtil.Type. */
    public enum class_307 {
        field_1668;

        public class_306 method_1447(int code) {
            return new class_306(this, code);
        }
    }

    /** Stand-in for InputUtil.Key. */
    public record class_306(class_307 type, int code) {
    }
}
