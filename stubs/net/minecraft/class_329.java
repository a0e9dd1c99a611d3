package net.minecraft;

/** Stand-in for Minecraft's InGameHud (intermediary class_329): the vanilla HUD draws nothing here. */
public class class_329 {
    public void render(class_332 ctx, class_9779 tick) {
    }
}
