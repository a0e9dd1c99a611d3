/*
 * Checks the lines the HUD draws for a skeleton arrow aimed at the player: the header with ping,
 * dimension and hits, the arrow's ETA and position, the player's velocity, and the dodge axis and
 * distance.
 */
package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1613;
import net.minecraft.class_1667;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

class HudTest extends GameTest {
    /** A skeleton arrow aimed at the player, dodged on the first tick. */
    private void arrowAtPlayer() {
        class_1613 skeleton = place(new class_1613(), new class_243(0.5, 64, 10.5), class_243.field_1353);
        shoot(new class_1667(), skeleton, new class_243(0.5, 65, 8.5), new class_243(0, 0, -1.5));
    }

    @Test
    void hudShowsHitsArrowEtaVelocityAndDodge() throws Exception {
        arrowAtPlayer();
        game.tick();
        // After the push the velocity is -0.60 on x, matching the -x dodge axis over a distance of
        // 1.00.
        assertEquals(List.of(
                "Dodger HUD [Ping: 0ms] overworld | Hits: 0",
                "Arrow ETA 263ms (0.6, 0.4, 0.5)",
                "v=(-0.60, 0.00, 0.00)",
                "dodge: axis=(-1.00,0.00,0.00) dist=1.00"), game.frame().hud());
    }

    @Test
    void anArrowStuckAtThePlayersFeetIsNoThreat() throws Exception {
        class_1613 skeleton = place(new class_1613(), new class_243(0.5, 64, 10.5), class_243.field_1353);
        // A motionless arrow 0.2 east of the player's centre at foot height is listed as no
        // threat.
        shoot(new class_1667(), skeleton, new class_243(0.7, 64.1, 0.5), class_243.field_1353);
        game.tick();
        assertEquals("No threats", game.frame().hud().get(1));
    }

    @Test
    void nothingIsDrawnWithTheHudOff() throws Exception {
        restartWith("{\"hudEnabled\": false}");
        arrowAtPlayer();
        game.tick(2);
        // With hudEnabled false in the config, no line is drawn at all.
        assertTrue(game.frame().hud().isEmpty());
    }
}
