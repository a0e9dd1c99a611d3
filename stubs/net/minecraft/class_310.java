package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * Stand-in for Minecraft's MinecraftClient (intermediary class_310): one instance holding the run
 * directory, world, player, interaction manager, network handler and current screen. Tasks given
 * to execute or method_63588 wait for the start of the next tick.
 */
public class class_310 implements Executor {
    private static class_310 instance;

    public class_638 field_1687;
    public class_746 field_1724;
    public class_636 field_1761;
    public class_437 field_1755;
    public class_757 field_1773 = new class_757();
    public final class_327 field_1772 = new class_327();
    public final File field_1697;
    private class_634 networkHandler;
    private final class_4599 bufferBuilders = new class_4599();
    private final List<Runnable> tasks = new ArrayList<>();

    /** Creates the one client; the launcher calls it at start. */
    public class_310(File runDirectory) {
        this.field_1697 = runDirectory;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Opens a screen at 400x300 and runs its init; null closes the current one. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        // Every screen gets a fixed 400x300 here; Minecraft sizes it to the scaled window.
        if (screen != null) screen.open(this, 400, 300);
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public void method_63588(Runnable r) {
        tasks.add(r);
    }

    @Override
    public void execute(Runnable r) {
        // Always queued here; Minecraft runs the task at once when called on its own thread.
        tasks.add(r);
    }

    public class_4599 method_22940() {
        return bufferBuilders;
    }

    // ----- what the launcher drives (not Minecraft members) -----

    /** Joins a world: the player stands in it, in survival, with a player-list entry of the given ping. */
    public void joinWorld(class_638 world, class_746 player, int latency) {
        field_1687 = world;
        field_1724 = player;
        field_1761 = new class_636();
        UUID id = player.method_5667();
        networkHandler = new class_634();
        networkHandler.entries.put(id, new class_640(latency));
        world.addEntity(player);
    }

    /** Runs the tasks queued since the last tick. */
    public void runTasks() {
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
    }
}
