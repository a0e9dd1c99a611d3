/*
 * Drives the Dodger Settings screen with clicks and scrolls given in screen pixels, and checks the
 * labels it draws and the config file it saves. Each test starts with the screen opened by the
 * command and one tick, with a frame drawn before any click. Toggles save at once, the reset
 * button zeroes hits and messages the player, and Done with no parent closes the screen without
 * saving.
 */
package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Toggles are at x 280..355, rows every 24 px from y 67 (Skeleton); the screen is 400x300. */
class ConfigScreenTest extends GameTest {
    /**
     * Tests that restart call this again to reopen the screen in the new game.
     */
    @BeforeEach
    void openScreen() throws Exception {
        game.command("dodgerconfig");
        game.tick();
        game.frame();
    }

    private JsonObject saved() throws Exception {
        return JsonParser.parseString(Files.readString(runDir.resolve("config/dodger-client.json"))).getAsJsonObject();
    }

    @Test
    void clickingAToggleFlipsItAndSaves() throws Exception {
        // screen() lists the drawn labels from the top; the first two are the Skeleton and Stray
        // toggles.
        assertEquals(List.of("ON", "ON"), game.frame().screen().subList(0, 2));
        // x 320 is inside the toggle column, and y 70 is inside the first row, which starts at y
        // 67.
        game.click(320, 70);
        assertEquals(List.of("OFF", "ON"), game.frame().screen().subList(0, 2));
        assertFalse(saved().get("skeletonDodgeEnabled").getAsBoolean());
        assertTrue(saved().get("strayDodgeEnabled").getAsBoolean());
    }

    @Test
    void togglesShowTheLoadedSettings() throws Exception {
        restartWith("{\"strayDodgeEnabled\": false, \"piglinDodgeEnabled\": false}");
        openScreen();
        // Eight toggles come before Done; the OFF at index 1 is Stray and the one at index 7 is
        // Piglin.
        assertEquals(List.of("ON", "OFF", "ON", "ON", "ON", "ON", "ON", "OFF", "Done"),
                game.frame().screen().subList(0, 9));
    }

    @Test
    void resetStatisticsZeroesHitsAndTellsThePlayer() throws Exception {
        restartWith("{\"hitsTaken\": 3}");
        openScreen();
        // Scrolling by -17 moves the reset button under the click at (200, 260).
        game.scroll(-17);
        game.frame();
        game.click(200, 260);
        assertEquals(0, saved().get("hitsTaken").getAsInt());
        assertEquals(List.of("[action bar] Dodger stats and logs reset!"), game.player.messages);
    }

    @Test
    void scrollingMovesTheRows() throws Exception {
        // A click at (320, 290) hits no toggle, so no file is written.
        game.click(320, 290);
        assertFalse(Files.exists(runDir.resolve("config/dodger-client.json")));

        // After scrolling by -10, y 70 and y 190, five rows apart, land on the Drowned and Blaze
        // toggles, and Skeleton stays on.
        game.scroll(-10);
        game.frame();
        game.click(320, 70);
        game.click(320, 190);
        assertTrue(saved().get("skeletonDodgeEnabled").getAsBoolean());
        assertFalse(saved().get("drownedDodgeEnabled").getAsBoolean());
        assertFalse(saved().get("blazeDodgeEnabled").getAsBoolean());
    }

    @Test
    void doneWithoutAParentClosesTheScreen() {
        // The Ghast row, starting at y 259, would reach over this corner of Done (y 271..291).
        game.click(290, 275);
        // With no parent, Done leaves no screen open, and the missing file shows nothing was
        // saved.
        assertNull(game.client.field_1755);
        assertFalse(Files.exists(runDir.resolve("config/dodger-client.json")));
    }
}
