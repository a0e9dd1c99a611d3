/*
 * Counts the boxes the world overlay draws for an arrow aimed at the player and for nearby fire
 * blocks. There is one box per recorded arrow point, one at the predicted impact, and an outline
 * for each fire block the periodic scan found.
 */
package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_1613;
import net.minecraft.class_1667;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

class OverlayTest extends GameTest {
    /** A skeleton arrow aimed at the player and a fire block 3 blocks east of it. */
    private void arrowAndFire() {
        class_1613 skeleton = place(new class_1613(), new class_243(0.5, 64, 10.5), class_243.field_1353);
        shoot(new class_1667(), skeleton, new class_243(0.5, 65, 8.5), new class_243(0, 0, -1.5));
        game.world.setBlock(new class_2338(3, 64, 0), class_2246.field_10036);
    }

    @Test
    void arrowPathAndFireAreBoxedOnlyWithOverlaysOn() throws Exception {
        arrowAndFire();
        game.tick();
        // The arrow's first point, its predicted impact, the fire block.
        assertEquals(3, game.frame().boxes());

        // With overlays off, nothing is drawn, the fire included.
        restartWith("{\"debugOverlaysEnabled\": false}");
        arrowAndFire();
        game.tick();
        assertEquals(0, game.frame().boxes());
    }

    @Test
    void fireScanFindsFireAndSoulFireWithin12BlocksEvery5Ticks() throws Exception {
        // Fire 12 blocks east and soul fire 12 north are in range, but fire 13 east and fire at
        // (9, 9), about 12.7 away, are not.
        game.world.setBlock(new class_2338(12, 64, 0), class_2246.field_10036);
        game.world.setBlock(new class_2338(0, 64, -12), class_2246.field_22089);
        game.world.setBlock(new class_2338(13, 64, 0), class_2246.field_10036);
        game.world.setBlock(new class_2338(9, 64, 9), class_2246.field_10036);
        game.tick();
        assertEquals(2, game.frame().boxes());

        // The removed fire is still boxed for four more ticks and is gone on the fifth, when the
        // scan runs again.
        game.world.setBlock(new class_2338(12, 64, 0), class_2246.AIR);
        game.tick(4);
        assertEquals(2, game.frame().boxes());
        game.tick();
        assertEquals(1, game.frame().boxes());
    }
}
