package net.minecraft;

/**
 * Stand-in for Minecraft's CyclingButtonWidget (intermediary class_5676), on/off form only: a
 * click flips the value and calls back; it draws "ON" or "OFF".
 */
public class class_5676<T> extends class_339 {
    private final class_5678<T> callback;
    private boolean value;

    private class_5676(boolean value, int x, int y, int w, int h, class_5678<T> callback) {
        super(x, y, w, h);
        this.value = value;
        this.callback = callback;
    }

    public static class_5677<Boolean> method_32613(boolean initial) {
        return new class_5677<>(initial);
    }

    @Override
    String label() {
        return value ? "ON" : "OFF";
    }

    @Override
    @SuppressWarnings("unchecked")
    void press() {
        value = !value;
        callback.onValueChange(this, (T) Boolean.valueOf(value));
    }

    /** Stand-in for CyclingButtonWidget.Builder. */
    public static class class_5677<T> {
        private final boolean initial;

        class_5677(boolean initial) {
            this.initial = initial;
        }

        public class_5676<T> method_32617(int x, int y, int w, int h, class_2561 optionText, class_5678<T> cb) {
            // The option text is dropped here; Minecraft shows it before ON or OFF.
            return new class_5676<>(initial, x, y, w, h, cb);
        }
    }

    /** Stand-in for CyclingButtonWidget.UpdateCallback. */
    @FunctionalInterface
    public interface class_5678<T> {
        void onValueChange(class_5676<T> button, T value);
    }
}
