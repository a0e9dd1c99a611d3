package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.class_1640;
import net.minecraft.class_1686;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

class WitchPotionTest extends GameTest {
    /** A witch east of the player, targeting it. */
    private class_1640 witch() {
        // Ten blocks east of the player, who stands at x 0.5.
        class_1640 witch = place(new class_1640(), new class_243(10.5, 64, 0.5), class_243.field_1353);
        witch.target = game.player;
        return witch;
    }

    /** A potion lobbed west from y=65.5; it drops onto the floor about 2.2 blocks east of the player. */
    private void potionLandingNearThePlayer(class_1640 witch) {
        shoot(new class_1686(), witch, new class_243(6.5, 65.5, 0.5), new class_243(-0.5, 0, 0));
    }

    /**
     * With only one recorded point the potion has no heading yet, so the first push goes straight
     * away from the splash.
     */
    @Test
    void witchPotionPushesThePlayerAwayFromTheSplash() {
        potionLandingNearThePlayer(witch());
        game.tick();
        class_243 v = game.player.method_18798();
        // West at full strength, straight away from the splash to the east.
        assertEquals(-0.55, v.field_1352, 1e-9);
        assertEquals(0.0, v.field_1351, 1e-9);
        assertEquals(0.0, v.field_1350, 1e-9);
    }

    /** Thrown potions fall at 0.05 a tick: this one lands 4.35 blocks east, out of reach. */
    @Test
    void aPotionFallingShortOfThePlayerIsNotDodged() {
        // Starts 2.2 blocks east of the near potion's start on the same flight, so it lands 2.2
        // blocks further out.
        shoot(new class_1686(), witch(), new class_243(8.7, 65.5, 0.5), new class_243(-0.5, 0, 0));
        game.tick();
        assertEquals(0.0, horizontalSpeed());
    }

    /** A potion still rising 3 s ahead has no ETA; it is 8 blocks away and hides no nearer splash. */
    @Test
    void aDistantSplashWithoutEtaDoesNotHideANearOne() {
        class_1640 witch = witch();
        // Added first, ahead of the near potion, rising 2 blocks a tick.
        shoot(new class_1686(), witch, new class_243(8.5, 66.3, 0.5), new class_243(0, 2, 0));
        potionLandingNearThePlayer(witch);
        game.tick();
        assertEquals(-0.55, game.player.method_18798().field_1352, 1e-9);
    }

    /**
     * Fire one, two and three blocks west leaves no step west, nor 15 degrees off it: the escape
     * goes south, never into the fire.
     */
    @Test
    void theEmergencyEscapeAvoidsFire() {
        // x -3 to -1 are the three blocks west of the player's block, x 0.
        for (int x = -3; x <= -1; x++) {
            game.world.setBlock(new class_2338(x, 64, 0), class_2246.field_10036);
        }
        potionLandingNearThePlayer(witch());
        game.tick();
        class_243 v = game.player.method_18798();
        assertEquals(0.0, v.field_1352, 1e-9);
        // Positive z is south: the whole 0.55 turned a right angle from west.
        assertEquals(0.55, v.field_1350, 1e-9);
    }
}
