package net.minecraft;

import java.util.Map;

/** Stand-in for Minecraft's Text (intermediary class_2561). */
public interface class_2561 {
    /** The few vanilla translations the mod uses. */
    Map<String, String> TRANSLATIONS = Map.of("gui.done", "Done");

    static class_5250 method_43470(String s) {
        return new class_5250(s);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(TRANSLATIONS.getOrDefault(key, key));
    }

    /** The plain text, siblings included. */
    String getString();
}
