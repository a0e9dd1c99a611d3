/*
 * Checks the two other ways into the settings screen. Key 79, GLFW's O, opens it on the next tick,
 * but not over another screen or without a player. The mod menu entry opens it at once over the
 * mods list, and Done returns to that list.
 */
package com.elnora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.class_2561;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

class KeyAndModMenuTest extends GameTest {
    private final class_437 modsScreen = new class_437(class_2561.method_43470("Mods")) {
    };

    @Test
    void keyOOpensTheConfigScreen() {
        game.key(79);
        assertNull(game.client.field_1755);
        game.tick();
        assertEquals("Dodger Settings", game.client.field_1755.title());
    }

    @Test
    void keyOOpensNothingOverAnotherScreenOrWithoutAPlayer() {
        game.client.method_1507(modsScreen);
        game.key(79);
        game.tick();
        assertSame(modsScreen, game.client.field_1755);

        // Clearing the screen and ticking shows that the earlier key press left no pending open.
        game.client.method_1507(null);
        game.tick();
        assertNull(game.client.field_1755);

        game.client.field_1724 = null;
        game.key(79);
        game.tick();
        assertNull(game.client.field_1755);
    }

    @Test
    void modMenuButtonOpensItOverTheModsListAndDoneReturns() throws Exception {
        game.client.method_1507(modsScreen);
        game.mods();
        assertEquals("Dodger Settings", game.client.field_1755.title());
        game.frame();
        // (200, 280) lies on Done.
        game.click(200, 280);
        assertSame(modsScreen, game.client.field_1755);
    }
}
