package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_1678;
import net.minecraft.class_1934;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

class ShulkerDodgeTest extends GameTest {
    /** A shulker bullet 8 blocks south at chest height, flying north along x = bulletX. */
    private void bulletFlyingNorthAt(double bulletX) {
        // The bullet starts 8 blocks away, moving 0.5 blocks per tick with no sideways drift.
        place(new class_1678(), new class_243(bulletX, 65, 8.5), new class_243(0, 0, -0.5));
    }

    @Test
    void bulletAtThePlayerGetsAPushAcrossItsPath() {
        bulletFlyingNorthAt(0.5);
        game.tick();
        class_243 v = game.player.method_18798();
        // The push is 0.55 sideways with no other part. Its side is not checked.
        assertEquals(0.55, Math.abs(v.field_1352), 1e-9);
        assertEquals(0.0, v.field_1351, 1e-9);
        assertEquals(0.0, v.field_1350, 1e-9);
    }

    @Test
    void bulletPassingOutsideTheMarginGivesNoPush() {
        // The player's box spans x 0.2..0.8; grown by 0.2 it ends at x = 1.0.
        bulletFlyingNorthAt(1.1);
        game.tick(2);
        assertEquals(0.0, horizontalSpeed());
    }

    @Test
    void noPushOutsideSurvivalLikeModes() {
        // Creative mode alone must stop the push, since the bullet is aimed as in the first test.
        game.client.field_1761.gameMode = class_1934.CREATIVE;
        bulletFlyingNorthAt(0.5);
        game.tick(2);
        assertEquals(0.0, horizontalSpeed());
    }
}
