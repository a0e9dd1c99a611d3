/*
 * Runs the mod through the game launcher and checks how it answers a skeleton or stray arrow
 * flying at the player. Each test places a shooter and an arrow with arrowAtPlayerFrom, advances
 * ticks, and then reads the player's velocity or HUD lines. The tests cover the size and end of
 * the sideways push, what the reset command does to the HUD, and the cases with no push: creative
 * mode, a disabled shooter toggle, and sides blocked by walls or drops.
 */
package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1297;
import net.minecraft.class_1613;
import net.minecraft.class_1627;
import net.minecraft.class_1667;
import net.minecraft.class_1934;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

class ArrowDodgeTest extends GameTest {
    /**
     * An arrow 8 blocks south of the player, flying north at its body. Its direction is known
     * from its velocity, so it is dodged on the first tick.
     */
    private void arrowAtPlayerFrom(class_1297 shooter) {
        place(shooter, new class_243(0.5, 64, 10.5), class_243.field_1353);
        // The arrow moves 1.5 blocks per tick along -z at body height, so the mod can predict its
        // path from velocity alone.
        shoot(new class_1667(), shooter, new class_243(0.5, 65, 8.5), new class_243(0, 0, -1.5));
    }

    @Test
    void skeletonArrowGetsOneSidewaysPush() {
        arrowAtPlayerFrom(new class_1613());
        game.tick();
        class_243 v = game.player.method_18798();
        // Only the size of x is checked, so either side may be chosen, and z stays 0 because the
        // push is across the arrow's north-bound path.
        assertEquals(0.6, Math.abs(v.field_1352), 1e-9);
        assertEquals(0.0, v.field_1350, 1e-9);
    }

    @Test
    void strayArrowIsDodgedOnceWithSkeletonDodgingOff() throws Exception {
        // With the skeleton toggle off, the stray is still dodged with the same 0.6 push, so the
        // two shooters have separate toggles.
        restartWith("{\"skeletonDodgeEnabled\": false}");
        arrowAtPlayerFrom(new class_1627());
        game.tick();
        assertEquals(0.6, horizontalSpeed(), 1e-9);
        // The push ends once the player has moved its block.
        game.tick(2);
        assertEquals(0.0, horizontalSpeed(), 1e-9);
    }

    @Test
    void resetClearsTheDodgeAxisOnTheHud() throws Exception {
        arrowAtPlayerFrom(new class_1613());
        // After two ticks the HUD shows a dodge line that starts with the axis.
        game.tick(2);
        assertTrue(game.frame().hud().stream().anyMatch(l -> l.startsWith("dodge: axis=")));
        game.command("dodgerreset");
        // After dodgerreset, the same HUD line reads inactive.
        assertTrue(game.frame().hud().contains("dodge: inactive"));
    }

    @Test
    void noDodgeOutsideSurvivalOrWithTheShootersToggleOff() throws Exception {
        game.client.field_1761.gameMode = class_1934.CREATIVE;
        arrowAtPlayerFrom(new class_1613());
        game.tick(2);
        // Creative mode gives no push.
        assertEquals(0.0, horizontalSpeed());

        restartWith("{\"skeletonDodgeEnabled\": false}");
        // In a fresh game with the skeleton toggle off, the same arrow also gives no push.
        arrowAtPlayerFrom(new class_1613());
        game.tick(2);
        assertEquals(0.0, horizontalSpeed());
    }

    @Test
    void noDodgeWhenWallsOrDropsLeaveNoSafeSpot() throws Exception {
        // Stone at foot level on both sides, at x -1 and 1, leaves no sideways spot to step to.
        game.world.setBlock(new class_2338(-1, 64, 0), class_2246.STONE);
        game.world.setBlock(new class_2338(1, 64, 0), class_2246.STONE);
        arrowAtPlayerFrom(new class_1613());
        game.tick(2);
        assertEquals(0.0, horizontalSpeed());

        restartWith("{}");
        // Air from y 58 to 63 on both sides opens a six-block drop beside the player, and that
        // also counts as no safe spot.
        for (int y = 58; y <= 63; y++) {
            game.world.setBlock(new class_2338(-1, y, 0), class_2246.AIR);
            game.world.setBlock(new class_2338(1, y, 0), class_2246.AIR);
        }
        arrowAtPlayerFrom(new class_1613());
        game.tick(2);
        assertEquals(0.0, horizontalSpeed());
    }
}
