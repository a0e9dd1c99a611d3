/*
 * Checks the push given against a blaze's small fireball: a player standing still is pushed 0.85
 * along +x, and a player already moving 0.5 along +x ends at 1.2.
 */
package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_1545;
import net.minecraft.class_1677;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

class BlazeDodgeTest extends GameTest {
    /** A small fireball 6 blocks south of the player, flying north at its body. */
    private void fireballAtPlayer() {
        class_1545 blaze = place(new class_1545(), new class_243(0.5, 64, 10.5), class_243.field_1353);
        // The fireball starts 6 blocks south at chest height and moves one block per tick north.
        shoot(new class_1677(), blaze, new class_243(0.5, 65, 6.5), new class_243(0, 0, -1));
    }

    private void assertVelocity(double x, double y, double z) {
        class_243 v = game.player.method_18798();
        assertEquals(x, v.field_1352, 1e-9);
        assertEquals(y, v.field_1351, 1e-9);
        assertEquals(z, v.field_1350, 1e-9);
    }

    @Test
    void smallFireballPushesThePlayerAcrossItsPath() {
        fireballAtPlayer();
        game.tick();
        assertVelocity(0.85, 0, 0);
    }

    @Test
    void pushAddedToMotionAlongTheAxisIsCappedAt1Point2() {
        // 0.5 plus the 0.85 push would make 1.35, so the 1.2 result shows the sum is capped.
        game.player.method_18800(0.5, 0, 0);
        fireballAtPlayer();
        game.tick();
        assertVelocity(1.2, 0, 0);
    }
}
