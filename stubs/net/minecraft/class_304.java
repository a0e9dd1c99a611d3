package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft's KeyBinding (intermediary class_304): pressing a key queues a press on
 * each registered binding with that code; method_1436 takes one.
 */
public class class_304 {
    /** The registered bindings, in order. */
    public static final List<class_304> REGISTERED = new ArrayList<>();

    private final int code;
    private int pending;

    public class_304(String id, class_3675.class_307 type, int code, String category) {
        // Id, type and category are ignored, and nothing registers the binding; Minecraft's
        // constructor files it under its id.
        this.code = code;
    }

    public boolean method_1436() {
        if (pending == 0) return false;
        pending--;
        return true;
    }

    /** A key press: queues a press on every registered binding with that code. */
    public static void press(int code) {
        for (class_304 b : REGISTERED) {
            if (b.code == code) b.pending++;
        }
    }
}
