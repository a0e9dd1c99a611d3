package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's PlayerEntity (intermediary class_1657): keeps the messages it is sent. */
public class class_1657 extends class_1309 {
    /** Each message sent, prefixed "[action bar] " or "[chat] ". */
    public final List<String> messages = new ArrayList<>();

    public class_1657() {
        super(0.6, 1.8);
    }

    public void method_7353(class_2561 msg, boolean overlay) {
        messages.add((overlay ? "[action bar] " : "[chat] ") + msg.getString());
    }
}
