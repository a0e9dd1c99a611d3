package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_1571;
import net.minecraft.class_1674;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

class GhastDodgeTest extends GameTest {
    /**
     * A fireball 10 blocks south of the player, flying north at its body. Its impact is used from
     * a later sighting at least 300 ms after the first. Every one-block step stays within 2.5 of
     * the impact, so no spot is safe: the push goes along the away axis turned 60 degrees off the
     * flight line, with no jump.
     */
    @Test
    void fireballIsDodgedOnlyFromASightingAtLeast300MsAfterTheFirst() throws Exception {
        class_1571 ghast = place(new class_1571(), new class_243(0.5, 64, 20.5), class_243.field_1353);
        shoot(new class_1674(), ghast, new class_243(0.5, 65, 10.5), new class_243(0, 0, -1));
        game.tick(2);
        assertEquals(0.0, horizontalSpeed());

        Thread.sleep(320);
        game.tick();
        class_243 v = game.player.method_18798();
        assertEquals(0.55 * Math.sin(Math.toRadians(60)), v.field_1352, 1e-9);
        assertEquals(0.0, v.field_1351, 1e-9);
        assertEquals(-0.55 * Math.cos(Math.toRadians(60)), v.field_1350, 1e-9);
    }
}
