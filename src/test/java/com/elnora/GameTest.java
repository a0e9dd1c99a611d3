package com.elnora;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1297;
import net.minecraft.class_1676;
import net.minecraft.class_243;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/**
 * Starts the mod through the launcher on a fresh run directory before each test, as the game
 * would, and places projectiles in its world.
 */
abstract class GameTest {
    /**
     * Each test gets a new temporary directory, so config and logs never carry over between tests.
     */
    @TempDir
    Path runDir;
    Launcher game;

    @BeforeEach
    void startGame() throws Exception {
        game = Launcher.start(runDir);
    }

    /** Starts the game again, with these settings in its config file. */
    void restartWith(String configJson) throws Exception {
        Path config = runDir.resolve("config").resolve("dodger-client.json");
        Files.createDirectories(config.getParent());
        Files.writeString(config, configJson);
        // Starts on the same directory after the config is written, so the new game loads these
        // settings.
        game = Launcher.start(runDir);
    }

    /** Puts a projectile owned by the shooter at a position with a velocity. */
    <T extends class_1676> T shoot(T projectile, class_1297 owner, class_243 pos, class_243 velocity) {
        // The owner is set before place adds the projectile to the world.
        projectile.owner = owner;
        return place(projectile, pos, velocity);
    }

    <T extends class_1297> T place(T entity, class_243 pos, class_243 velocity) {
        entity.setPosition(pos.field_1352, pos.field_1351, pos.field_1350);
        entity.method_18799(velocity);
        return game.world.addEntity(entity);
    }

    /** Horizontal speed of the player. */
    double horizontalSpeed() {
        class_243 v = game.player.method_18798();
        return Math.hypot(v.field_1352, v.field_1350);
    }
}
