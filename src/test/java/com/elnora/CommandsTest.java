/*
 * Runs the mod's chat commands through the launcher and checks the reply messages, the first HUD
 * line, and the saved dodger-client.json in the run directory. dodgerhud toggles the HUD or sets
 * it to the given value and saves it. dodgerreset zeroes the hit count and deletes both log files.
 * dodgerconfig opens the settings screen one tick later, or reports that the client is not ready
 * when there is no player.
 */
package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandsTest extends GameTest {
    private JsonObject saved() throws Exception {
        // The file is read again on each call, so it shows what the last command wrote.
        return JsonParser.parseString(Files.readString(runDir.resolve("config/dodger-client.json"))).getAsJsonObject();
    }

    @Test
    void dodgerhudToggles() throws Exception {
        game.command("dodgerhud");
        // With the HUD off, the frame has no HUD lines at all.
        assertTrue(game.frame().hud().isEmpty());
        game.command("dodgerhud");
        // game.feedback collects each command's reply in order.
        assertEquals(List.of("Dodger HUD disabled", "Dodger HUD enabled"), game.feedback);
        assertEquals("Dodger HUD [Ping: 0ms] overworld | Hits: 0", game.frame().hud().get(0));
    }

    @Test
    void dodgerhudFalseSetsAndSaves() throws Exception {
        game.command("dodgerhud false");
        // Sending false twice gives the same reply twice, so the argument sets the value rather
        // than toggling it.
        game.command("dodgerhud false");
        assertEquals(List.of("Dodger HUD disabled", "Dodger HUD disabled"), game.feedback);
        assertFalse(saved().get("hudEnabled").getAsBoolean());
        assertTrue(game.frame().hud().isEmpty());
    }

    @Test
    void dodgerhudWithAnUnknownArgumentChangesNothing() throws Exception {
        game.command("dodgerhud maybe");
        assertEquals(List.of("Unknown or incomplete command: dodgerhud maybe"), game.feedback);
        assertEquals("Dodger HUD [Ping: 0ms] overworld | Hits: 0", game.frame().hud().get(0));
        // The fresh run directory starts without a config file, so its absence here means nothing
        // was saved.
        assertFalse(Files.exists(runDir.resolve("config/dodger-client.json")));
    }

    @Test
    void dodgerresetZeroesHitsAndDeletesTheLogs() throws Exception {
        // Starting from 3 hits makes the reset to 0 visible in both the HUD and the file.
        restartWith("{\"hitsTaken\": 3}");
        Path hits = Files.writeString(runDir.resolve("config/dodger-hits.jsonl"), "{}\n");
        Path dodges = Files.writeString(runDir.resolve("config/dodger-dodges.jsonl"), "{}\n");
        game.command("dodgerreset");
        assertEquals(List.of("Dodger stats and logs reset"), game.feedback);
        assertEquals("Dodger HUD [Ping: 0ms] overworld | Hits: 0", game.frame().hud().get(0));
        assertEquals(0, saved().get("hitsTaken").getAsInt());
        assertFalse(Files.exists(hits));
        assertFalse(Files.exists(dodges));
    }

    @Test
    void dodgerconfigOpensTheScreenOnTheNextTick() {
        game.command("dodgerconfig");
        assertEquals(List.of("Opening Dodger config..."), game.feedback);
        // The screen is not open yet right after the command.
        assertNull(game.client.field_1755);
        game.tick();
        assertEquals("Dodger Settings", game.client.field_1755.title());
    }

    @Test
    void dodgerconfigWithoutAPlayerOpensNothing() {
        // Without a player, the command is checked after the tick, when the screen would otherwise
        // have opened.
        game.client.field_1724 = null;
        game.command("dodgerconfig");
        game.tick();
        assertEquals(List.of("Client not ready"), game.feedback);
        assertNull(game.client.field_1755);
    }
}
