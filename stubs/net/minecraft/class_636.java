package net.minecraft;

/** Stand-in for Minecraft's ClientPlayerInteractionManager (intermediary class_636): the game mode. */
public class class_636 {
    public class_1934 gameMode = class_1934.SURVIVAL;

    public class_1934 method_2920() {
        return gameMode;
    }
}
