package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's DrawContext (intermediary class_332): records the text and fills of a frame. */
public class class_332 {
    /** Each text drawn, in order. */
    public final List<String> texts = new ArrayList<>();
    public int fills;

    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        fills++;
    }

    public int method_51439(class_327 tr, class_2561 text, int x, int y, int color, boolean shadow) {
        texts.add(text.getString());
        return x + tr.method_1727(text.getString());
    }

    public void method_27534(class_327 tr, class_2561 text, int centerX, int y, int color) {
        texts.add(text.getString());
    }

    public int method_25303(class_327 tr, String text, int x, int y, int color) {
        texts.add(text);
        return x + tr.method_1727(text);
    }

    /**
     * Scissor does nothing here; Minecraft clips drawing to it.
     */
    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    public void method_44380() {
    }
}
