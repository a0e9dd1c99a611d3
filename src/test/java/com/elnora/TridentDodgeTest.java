package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_1551;
import net.minecraft.class_1685;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

class TridentDodgeTest extends GameTest {
    /**
     * A drowned 10 blocks south, trident in hand, throws it north at the player's body. The
     * trident's heading is known from its second recorded point, so it is dodged on the second tick.
     */
    @Test
    void drownedTridentGetsASidewaysPush() {
        class_1551 drowned = place(new class_1551(), new class_243(0.5, 64, 10.5), class_243.field_1353);
        drowned.mainHand = new class_1799(class_1802.field_8547);
        drowned.target = game.player;
        // Starts 8 blocks south of the player at y 65 and closes 1.5 blocks a tick.
        shoot(new class_1685(), drowned, new class_243(0.5, 65, 8.5), new class_243(0, 0, -1.5));
        game.tick(2);
        class_243 v = game.player.method_18798();
        // The side of the push is not fixed; only its size, 0.55, is checked.
        assertEquals(0.55, Math.abs(v.field_1352), 1e-9);
        assertEquals(0.0, v.field_1351, 1e-9);
        assertEquals(0.0, v.field_1350, 1e-9);
    }

    /** A trident stuck in the floor at the player's feet has no velocity: it is not tracked. */
    @Test
    void aStuckTridentIsNoThreat() throws Exception {
        class_1551 drowned = place(new class_1551(), new class_243(0.5, 64, 10.5), class_243.field_1353);
        // Zero velocity, inside the player's box, which spans x 0.2 to 0.8.
        shoot(new class_1685(), drowned, new class_243(0.7, 64.1, 0.5), class_243.field_1353);
        game.tick(2);
        assertEquals(0.0, horizontalSpeed());
        // No box is drawn for it either.
        assertEquals(0, game.frame().boxes());
    }
}
