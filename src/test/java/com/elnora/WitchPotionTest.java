package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_1640;
import net.minecraft.class_1686;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

class WitchPotionTest extends GameTest {
    /**
     * A witch 8 blocks east lobs a potion west at the player; from y=65.5 it drops onto the floor
     * between them, about 1.2 blocks east of the player. With only one recorded point the potion
     * has no heading yet, so the first push goes straight away from the splash.
     */
    @Test
    void witchPotionPushesThePlayerAwayFromTheSplash() {
        class_1640 witch = place(new class_1640(), new class_243(8.5, 64, 0.5), class_243.field_1353);
        witch.target = game.player;
        shoot(new class_1686(), witch, new class_243(6.5, 65.5, 0.5), new class_243(-0.5, 0, 0));
        game.tick();
        class_243 v = game.player.method_18798();
        assertEquals(-0.55, v.field_1352, 1e-9);
        assertEquals(0.0, v.field_1351, 1e-9);
        assertEquals(0.0, v.field_1350, 1e-9);
    }
}
