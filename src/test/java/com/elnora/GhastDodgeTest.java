package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_1571;
import net.minecraft.class_1674;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

class GhastDodgeTest extends GameTest {
    /**
     * A fireball diving north onto the floor, to land 1.8 blocks east of the player. Its impact is
     * used from a later sighting at least 300 ms after the first; the player then jumps west,
     * across its flight line, to a spot 2.8 blocks from the impact.
     */
    @Test
    void fireballIsDodgedOnlyFromASightingAtLeast300MsAfterTheFirst() throws Exception {
        class_1571 ghast = place(new class_1571(), new class_243(2.3, 80, 20.5), class_243.field_1353);
        shoot(new class_1674(), ghast, new class_243(2.3, 72, 9.29), new class_243(0, -1, -1));
        // Two ticks still fall within 300 ms of the first sighting, so no push yet.
        game.tick(2);
        assertEquals(0.0, horizontalSpeed());

        // The gate is wall-clock time, not ticks, so a real 320 ms wait clears it with 20 ms to
        // spare.
        Thread.sleep(320);
        game.tick();
        class_243 v = game.player.method_18798();
        assertEquals(-0.55, v.field_1352, 1e-9);
        // The 0.42 upward part makes this a jump, and -0.55 on x is the westward push.
        assertEquals(0.42, v.field_1351, 1e-9);
        assertEquals(0.0, v.field_1350, 1e-9);
    }

    /**
     * A fireball flying level at the player's body: every one-block step stays within 2.5 of the
     * impact, and so does the step toward the safe spot that the wider search finds, so nothing
     * is pushed.
     */
    @Test
    void noPushWhenNoStepPassesItsChecks() throws Exception {
        class_1571 ghast = place(new class_1571(), new class_243(0.5, 64, 20.5), class_243.field_1353);
        shoot(new class_1674(), ghast, new class_243(0.5, 65, 10.5), new class_243(0, 0, -1));
        game.tick(2);
        Thread.sleep(320);
        game.tick();
        // The same 320 ms wait rules out the timing gate, so no push here comes from the step
        // checks alone.
        assertEquals(0.0, horizontalSpeed());
    }
}
