package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.class_1634;
import net.minecraft.class_243;

import org.junit.jupiter.api.Test;

class VexDodgeTest extends GameTest {
    /** A vex hovering 1.5 blocks east of the player, targeting it. */
    private class_1634 vexNextToPlayer(boolean charging) {
        class_1634 vex = place(new class_1634(), new class_243(2.0, 64.5, 0.5), class_243.field_1353);
        vex.target = game.player;
        // Only the charging bit is set, so that alone has to trigger the push.
        vex.attacking = false;
        vex.setCharging(charging);
        return vex;
    }

    private double distanceFrom(class_1634 vex) {
        // Heights are left out: only x and z count.
        return Math.hypot(game.player.method_23317() - vex.method_23317(), game.player.method_23321() - vex.method_23321());
    }

    @Test
    void chargingVexPushesThePlayerAwayWithoutLoggingAnError() {
        class_1634 vex = vexNextToPlayer(true);
        double before = distanceFrom(vex);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures whatever the tick writes to standard error; restored in finally, so a failing
        // tick leaves it redirected for no later test.
        System.setErr(new PrintStream(log, true));
        try {
            game.tick();
        } finally {
            System.setErr(err);
        }
        assertFalse(log.toString().contains("ERROR"), log.toString());
        // Straight away from the vex, which is due east.
        assertEquals(-0.6, game.player.method_18798().field_1352, 1e-9);
        assertEquals(0.0, game.player.method_18798().field_1351, 1e-9);
        assertEquals(0.0, game.player.method_18798().field_1350, 1e-9);
        assertTrue(distanceFrom(vex) > before);
    }

    @Test
    void theDodgeStopsAfterOneBlockWhileTheVexKeepsCharging() {
        vexNextToPlayer(true);
        // Pushes of 0.6 still apply after two ticks; by the third the dodge has covered its one
        // block.
        game.tick(2);
        assertEquals(0.6, horizontalSpeed(), 1e-9);
        game.tick();
        assertEquals(0.0, horizontalSpeed(), 1e-9);
    }

    @Test
    void vexNeitherChargingNorAttackingGivesNoPush() {
        vexNextToPlayer(false);
        game.tick(2);
        assertEquals(0.0, horizontalSpeed());
    }
}
