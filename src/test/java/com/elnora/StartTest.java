package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.Launcher;

class StartTest extends GameTest {
    @Test
    void startsFromModJsonAndRunsCommandsAndHudFrames() throws Exception {
        // The HUD starts enabled, so the bare command leaves it disabled.
        game.command("dodgerhud");
        game.tick();
        assertEquals(List.of("Dodger HUD disabled"), game.feedback);
        assertTrue(game.frame().hud().isEmpty());

        game.command("dodgerhud true");
        game.tick();
        assertEquals(List.of(
                "Dodger HUD [Ping: 0ms] overworld | Hits: 0",
                "No threats",
                "v=(0.00, 0.00, 0.00)",
                "dodge: inactive"), game.frame().hud());
    }

    @Test
    void settingsAreReadFromTheConfigFile() throws Exception {
        restartWith("{\"hitsTaken\": 7}");
        assertEquals("Dodger HUD [Ping: 0ms] overworld | Hits: 7", game.frame().hud().get(0));

        restartWith("{\"hudEnabled\": false}");
        assertTrue(game.frame().hud().isEmpty());
    }

    @Test
    void missingOrMalformedConfigGivesDefaults() throws Exception {
        assertEquals("Dodger HUD [Ping: 0ms] overworld | Hits: 0", game.frame().hud().get(0));

        // Text that is not JSON falls back to the same defaults as no file at all.
        restartWith("not json{");
        assertEquals("Dodger HUD [Ping: 0ms] overworld | Hits: 0", game.frame().hud().get(0));
    }

    @Test
    void whatWasSavedIsReadBackAtTheNextStart() throws Exception {
        game.command("dodgerhud false");
        // Same run directory and no config given: the HUD stays off only if the command saved it.
        game = Launcher.start(runDir);
        assertTrue(game.frame().hud().isEmpty());
    }
}
