package net.minecraft;

/** Stand-in for Minecraft's ButtonWidget (intermediary class_4185): a labelled button with an action. */
public class class_4185 extends class_339 {
    private final class_2561 message;
    private final class_4241 onPress;

    private class_4185(class_2561 message, class_4241 onPress, int x, int y, int w, int h) {
        super(x, y, w, h);
        this.message = message;
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 msg, class_4241 onPress) {
        return new class_7840(msg, onPress);
    }

    @Override
    String label() {
        return message.getString();
    }

    @Override
    void press() {
        onPress.onPress(this);
    }

    /** Stand-in for ButtonWidget.PressAction. */
    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Stand-in for ButtonWidget.Builder. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, w = 150, h = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(message, onPress, x, y, w, h);
        }
    }
}
