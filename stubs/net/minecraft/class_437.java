package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's Screen (intermediary class_437): keeps its widgets, draws them, and
 * passes a click to the visible widget under it.
 */
public class class_437 {
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    private final List<class_339> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    protected void method_25426() {
    }

    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        for (class_339 w : children) {
            if (w.field_22764) ctx.method_25303(field_22793, w.label(), w.x, w.y, -1);
        }
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25401(double mouseX, double mouseY, double hAmount, double vAmount) {
        return false;
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    // ----- what the client and launcher drive (not Minecraft members) -----

    /** Sets the screen up for a client at a size and runs its init. */
    public void open(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        method_25426();
    }

    /** Presses the visible widget under the point; false when there is none. */
    public boolean click(double x, double y) {
        for (class_339 w : new ArrayList<>(children)) {
            if (w.field_22764 && x >= w.x && x < w.x + w.width && y >= w.y && y < w.y + w.height) {
                w.press();
                return true;
            }
        }
        return false;
    }

    public String title() {
        return field_22785.getString();
    }
}
