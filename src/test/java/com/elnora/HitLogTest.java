/*
 * Checks that a drop in the player's health counts as one hit. The count is saved in the config, a
 * line with the old and new health is added to dodger-hits.jsonl, and an action-bar message
 * follows a tick later. A second drop soon after is ignored.
 */
package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class HitLogTest extends GameTest {
    private int savedHits() throws Exception {
        Path config = runDir.resolve("config").resolve("dodger-client.json");
        return JsonParser.parseString(Files.readString(config)).getAsJsonObject().get("hitsTaken").getAsInt();
    }

    @Test
    void healthDropIsCountedSavedLoggedAndAnnouncedOnce() throws Exception {
        Path log = runDir.resolve("config").resolve("dodger-hits.jsonl");
        // The tick before the change gives the drop its previous health of 20, which the log line
        // reports.
        game.tick();
        game.player.health = 15;
        game.tick();
        assertEquals(1, savedHits());
        List<String> lines = Files.readAllLines(log);
        assertEquals(1, lines.size());
        JsonObject hit = JsonParser.parseString(lines.get(0)).getAsJsonObject();
        assertEquals(20.0, hit.get("prevHealth").getAsDouble());
        assertEquals(15.0, hit.get("newHealth").getAsDouble());
        assertEquals(1, hit.get("hitsTaken").getAsInt());

        // The announcement is checked only after this further tick.
        game.tick();
        assertEquals(List.of("[action bar] Dodger: registered hit #1"), game.player.messages);

        // A second drop within 250 ms of the first is not counted.
        game.player.health = 10;
        // Two ticks pass within 250 ms of the first hit, so the log, the count and the messages
        // all stay the same.
        game.tick(2);
        assertEquals(1, Files.readAllLines(log).size());
        assertEquals(1, savedHits());
        assertEquals(List.of("[action bar] Dodger: registered hit #1"), game.player.messages);
    }
}
