package net.minecraft;

/** Stand-in for Minecraft's TextRenderer (intermediary class_327): 6 px a character. */
public class class_327 {
    public int method_1727(String s) {
        // Every character is 6 px here; Minecraft measures each glyph.
        return 6 * s.length();
    }
}
