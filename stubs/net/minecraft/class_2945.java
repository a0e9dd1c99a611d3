package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's DataTracker (intermediary class_2945): values keyed by tracked data. */
public class class_2945 {
    private final Map<class_2940<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> key) {
        return (T) values.get(key);
    }

    /** Scene setup: sets a tracked value. */
    public <T> void set(class_2940<T> key, T value) {
        values.put(key, value);
    }
}
