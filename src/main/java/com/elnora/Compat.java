package com.elnora;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Version compatibility helpers for Minecraft API changes across versions
 */
@Environment(EnvType.CLIENT)
public final class Compat {
    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private Compat() {}

    /**
     * Get entity position as a vector
     */
    public static net.minecraft.class_243 pos(net.minecraft.class_1297 e) {
        // Allocates a new class_243 from the entity's three coordinate getters on every call.
        return new net.minecraft.class_243(e.method_23317(), e.method_23318(), e.method_23321());
    }

    /**
     * Create a KeyBinding in a compatible way across versions
     * Uses reflection to handle different constructor signatures
     */
    public static net.minecraft.class_304 createKeybinding(String translationKey, int defaultKeyCode, String categoryKey) {
        // Tries each public constructor in the order getConstructors returns them, and the first
        // shape that matches and builds wins. Any failure, including the NoSuchMethodException
        // below, leaves as a RuntimeException, so registration fails loudly rather than returning
        // null.
        try {
            Class<?> kbClass = net.minecraft.class_304.class;
            
            // Try to find a compatible constructor - handle multiple signatures:
            // (String, int, String or category)
            // (String, InputUtil.Type, int, String or category)
            // (String, InputUtil.Key, String or category)
            for (java.lang.reflect.Constructor<?> ctor : kbClass.getConstructors()) {
                // Only 3- and 4-argument constructors are considered. Any other arity is skipped
                // without a check.
                Class<?>[] p = ctor.getParameterTypes();
                
                // Must be 3 or 4 args
                if (p.length < 3 || p.length > 4) continue;

                // Check for (String, InputUtil.Type, int, ...) pattern
                if (p.length == 4 && p[0] == String.class && p[1] == net.minecraft.class_3675.class_307.class && p[2] == int.class) {
                    // Try with String category first
                    if (p[3] == String.class) {
                        // These first two shapes are not wrapped per constructor. A throw from
                        // newInstance here ends the whole search in the outer catch instead of
                        // moving on to the next constructor.
                        return (net.minecraft.class_304) ctor.newInstance(translationKey, net.minecraft.class_3675.class_307.field_1668, defaultKeyCode, categoryKey);
                    }
                    
                    // Try with a category object
                    Object category = tryMakeCategoryInstance(p[3], categoryKey);
                    // A null category means no strategy could build the parameter type, so the
                    // loop falls through to the remaining shapes.
                    if (category != null) {
                        return (net.minecraft.class_304) ctor.newInstance(translationKey, net.minecraft.class_3675.class_307.field_1668, defaultKeyCode, category);
                    }
                }
                
                // Check for (String, int, ...) pattern
                if (p.length == 3 && p[0] == String.class && p[1] == int.class) {
                    // Try with String category
                    if (p[2] == String.class) {
                        return (net.minecraft.class_304) ctor.newInstance(translationKey, defaultKeyCode, categoryKey);
                    }
                    
                    // Try with a category object
                    Object category = tryMakeCategoryInstance(p[2], categoryKey);
                    if (category != null) {
                        return (net.minecraft.class_304) ctor.newInstance(translationKey, defaultKeyCode, category);
                    }
                }
                
                // Check for (String, InputUtil.Key, ...) pattern
                try {
                    // This shape is wrapped, so any failure here just moves on to the next
                    // constructor.
                    if (p.length == 3 && p[0] == String.class && p[1] == net.minecraft.class_3675.class_306.class) {
                        // The key object is built only after the parameter types match this shape.
                        Object key = net.minecraft.class_3675.class_307.field_1668.method_1447(defaultKeyCode);
                        
                        // Try with String category
                        if (p[2] == String.class) {
                            return (net.minecraft.class_304) ctor.newInstance(translationKey, key, categoryKey);
                        }
                        
                        // Try with a category object
                        Object category = tryMakeCategoryInstance(p[2], categoryKey);
                        if (category != null) {
                            return (net.minecraft.class_304) ctor.newInstance(translationKey, key, category);
                        }
                    }
                } catch (Throwable ignored) {}
            }
            
            // Diagnostic output
            StringBuilder diag = new StringBuilder("No compatible KeyBinding constructor found. Available ctors: ");
            // Lists every public constructor's parameter type names, e.g. "[ java.lang.String,
            // int, java.lang.String ] ", so the failing signature can be read from the log.
            for (java.lang.reflect.Constructor<?> c : kbClass.getConstructors()) {
                diag.append("[ ");
                Class<?>[] p = c.getParameterTypes();
                for (int i = 0; i < p.length; i++) {
                    diag.append(p[i].getName());
                    if (i < p.length - 1) diag.append(", ");
                }
                diag.append(" ] ");
            }
            // Thrown inside the try, so the catch below wraps it like any other failure.
            throw new NoSuchMethodException(diag.toString());
        } catch (Exception e) {
            throw new RuntimeException("Failed to create keybinding in a compatible way", e);
        }
    }

    /**
     * Builds a value of categoryClass from categoryKey. Strategies run in this order: a static
     * String factory, a single-String constructor, the first enum constant, a public static field,
     * then static fields of class_304. The last three ignore categoryKey. Never throws. Returns
     * null only when every strategy fails.
     */
    private static Object tryMakeCategoryInstance(Class<?> categoryClass, String categoryKey) {
        try {
            // Prefer any static factory that accepts a single String and returns the category type
            try {
                for (java.lang.reflect.Method m : categoryClass.getMethods()) {
                    if (!java.lang.reflect.Modifier.isStatic(m.getModifiers())) continue;
                    // The result must be assignable to the parameter type so it can be passed to
                    // the constructor.
                    if (!categoryClass.isAssignableFrom(m.getReturnType())) continue;
                    Class<?>[] params = m.getParameterTypes();
                    if (params.length == 1 && params[0] == String.class) {
                        try {
                            // A factory that throws is skipped and the next candidate is tried.
                            return m.invoke(null, categoryKey);
                        } catch (Throwable ignored) {}
                    }
                }
            } catch (Throwable ignored) {}

            // Try any constructor that accepts a single String
            try {
                for (java.lang.reflect.Constructor<?> c : categoryClass.getDeclaredConstructors()) {
                    Class<?>[] params = c.getParameterTypes();
                    if (params.length == 1 && params[0] == String.class) {
                        try {
                            // Lets non-public constructors be used. If access is refused, this
                            // candidate is skipped.
                            c.setAccessible(true);
                            return c.newInstance(categoryKey);
                        } catch (Throwable ignored) {}
                    }
                }
            } catch (Throwable ignored) {}

            // If it's an enum, prefer an existing enum constant as a safe fallback
            try {
                if (categoryClass.isEnum()) {
                    java.lang.Object[] constants = categoryClass.getEnumConstants();
                    // An enum with no constants yields nothing here and falls through to the field
                    // search.
                    if (constants != null && constants.length > 0) return constants[0];
                }
            } catch (Throwable ignored) {}

            // Last-resort: try to find any static field in the category class that is an instance
            try {
                for (java.lang.reflect.Field f : categoryClass.getFields()) {
                    if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                    if (!categoryClass.isAssignableFrom(f.getType())) continue;
                    try {
                        // The first static field whose declared type fits wins, whatever its value
                        // or key.
                        return f.get(null);
                    } catch (Throwable ignored) {}
                }
            } catch (Throwable ignored) {}

            // Also check KeyBinding's class fields for a static instance of the category type
            try {
                // public fields
                for (java.lang.reflect.Field f : net.minecraft.class_304.class.getFields()) {
                    // Public static fields of class_304 are checked first, including inherited
                    // ones.
                    if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                    if (!categoryClass.isAssignableFrom(f.getType())) continue;
                    try { return f.get(null); } catch (Throwable ignored) {}
                }
                // declared fields (including private/protected)
                for (java.lang.reflect.Field f : net.minecraft.class_304.class.getDeclaredFields()) {
                    // The declared fields repeat the public ones declared on class_304 itself, but
                    // also add private and protected fields.
                    if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                    if (!categoryClass.isAssignableFrom(f.getType())) continue;
                    try { f.setAccessible(true); return f.get(null); } catch (Throwable ignored) {}
                }
            } catch (Throwable ignored) {}
        } catch (Throwable ignored) {}

        // Null tells createKeybinding to skip this constructor.
        return null;
    }
}
