package net.minecraft;

/** Stand-in for Minecraft's GameMode (intermediary class_1934). */
public enum class_1934 {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** Survival and adventure are survival-like. */
    public boolean method_8388() {
        return this == SURVIVAL || this == ADVENTURE;
    }
}
