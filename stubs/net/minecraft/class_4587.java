package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

/** Stand-in for Minecraft's MatrixStack (intermediary class_4587): a stack of translations only. */
public class class_4587 {
    private final Deque<class_243> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(class_243.field_1353);
    }

    public void method_22903() {
        stack.push(stack.peek());
    }

    public void method_22909() {
        stack.pop();
    }

    public void method_22904(double x, double y, double z) {
        stack.push(stack.pop().method_1031(x, y, z));
    }

    /** The current translation. */
    public class_243 translation() {
        return stack.peek();
    }
}
