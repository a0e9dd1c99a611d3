package net.minecraft;

/** Stand-in for Minecraft's ClickableWidget (intermediary class_339): position, size, visibility. */
public abstract class class_339 {
    int x;
    int y;
    final int width;
    final int height;
    public boolean field_22764 = true;

    protected class_339(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public int method_25364() {
        return height;
    }

    /** The text the widget draws. */
    abstract String label();

    /** What a click on it does. */
    abstract void press();
}
