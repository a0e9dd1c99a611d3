package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_1564;
import net.minecraft.class_1669;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

class EvokerDodgeTest extends GameTest {
    /**
     * An evoker 8 blocks south targets the player; fangs of age 10 (inside both the detection's
     * 4..20 and the dodger's 6..20 window) rise one block east of the player.
     */
    @Test
    void evokerFangsGetASidewaysPushAcrossTheEvokerLine() {
        class_1564 evoker = place(new class_1564(), new class_243(0.5, 64, 8.5), class_243.field_1353);
        evoker.target = game.player;
        place(new class_1669(), new class_243(1.5, 64, 0.5), class_243.field_1353).field_6012 = 10;
        // One tick is enough because the fangs are already inside both age windows.
        game.tick();
        class_243 v = game.player.method_18798();
        // The push is 0.55 sideways with no other part. Its side is not checked.
        assertEquals(0.55, Math.abs(v.field_1352), 1e-9);
        assertEquals(0.0, v.field_1351, 1e-9);
        assertEquals(0.0, v.field_1350, 1e-9);
    }
}
