/*
 * Draws a debug panel each time render is called, but only when the client, its player and world
 * fields are set and CONFIG exists with hudEnabled on. It collects styled text lines: a header
 * with the ping and the world id, up to four arrow threats aimed at the player in order of ETA,
 * the velocity and optional dodge debug values. It then fills a fixed-width background sized to
 * the line count and draws each line at 10-pixel steps from CONFIG.hudX and hudY. Three colour
 * test strings follow below the box, and a debug log line is written at most once per second using
 * the static lastLogMs timestamp.
 */
package com.elnora;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * HUD overlay that lists ping, dimension, incoming arrow threats, player velocity
 * and dodge debug info, followed by three colour test lines.
 */
@Environment(EnvType.CLIENT)
public class DodgerHud {
    /**
     * Wall-clock time of the last debug log, compared with System.currentTimeMillis so a log fires
     * only after more than 1000 ms; starting at 0 makes the first render log.
     */
    private static long lastLogMs = 0;
    /**
     * Set by the first call that gets past both guards, so the info message appears once per class
     * load.
     */
    private static boolean loggedOnce = false;
    
    public static void render(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // Every later step dereferences the player and world fields, so returning here avoids
        // drawing before a world is loaded.
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;
        
        if (DodgerClient.CONFIG == null || !DodgerClient.CONFIG.hudEnabled) return;
        
    class_327 tr = client.field_1772;
    int x = DodgerClient.CONFIG.hudX;
    int y = DodgerClient.CONFIG.hudY;
    List<class_2561> lines = new ArrayList<>();
    
    // Log once to confirm the HUD callback is running
    if (!loggedOnce) {
        loggedOnce = true;
        DodgerClient.LOGGER.info("Dodger HUD render callback active");
    }
        
        // Add ping and world
        int ping = client.method_1562() != null && client.method_1562().method_2871(client.field_1724.method_5667()) != null
            ? client.method_1562().method_2871(client.field_1724.method_5667()).method_2959()
            : 0;
        // The ping above falls back to 0 when method_1562 or the entry looked up for the player's
        // id is null; the world id is shown in full, namespace included.
        String dim = client.field_1687.method_27983().method_29177().toString();
        lines.add(class_2561.method_43470("Dodger HUD ")
            .method_27692(class_124.field_1054)
            .method_10852(class_2561.method_43470("[Ping: " + ping + " ms] ").method_27692(class_124.field_1080))
            .method_10852(class_2561.method_43470(dim).method_27692(class_124.field_1063)));
        
        // Add ETA info
        List<ArrowTrajectory> traj = ArrowDetection.getTrajectories();
    // Only unexpired trajectories that target the player remain, and this filtered list is what
    // both the display and the log count use.
    traj.removeIf(t -> t.isExpired() || !t.targetsPlayer());
        
        // Sort by ETA (shortest first)
        traj.sort(Comparator.comparingDouble(t -> {
            // A null ETA maps to positive infinity, so trajectories without an estimate sort after
            // every timed one instead of failing on unboxing.
            Double eta = t.getEtaMs();
            return eta == null ? Double.POSITIVE_INFINITY : eta;
        }));
        
        if (!traj.isEmpty()) {
            int shown = 0;
            for (ArrowTrajectory t : traj) {
                // shown is compared before it is incremented, so values 0 through 3 pass and the
                // fifth trajectory breaks out, giving at most four ETA lines.
                if (shown++ >= 4) break; // cap number of lines
                Double eta = t.getEtaMs();
                class_243 target = t.getTargetPosition();
                
                String etaStr = (eta == null) ? "n/a" : String.format(Locale.US, "%.0f ms", eta);
                // Offsets are target minus player coordinates, so a target 2 blocks along +x
                // prints x2.0; Locale.US keeps a dot as the decimal separator.
                String distStr = String.format(Locale.US, "x%.1f y%.1f z%.1f",
                    target.field_1352 - client.field_1724.method_23317(),
                    target.field_1351 - client.field_1724.method_23318(),
                    target.field_1350 - client.field_1724.method_23321());
                lines.add(class_2561.method_43470("ETA ")
                    .method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(etaStr + " ").method_27692(class_124.field_1075))
                    .method_10852(class_2561.method_43470(distStr).method_27692(class_124.field_1068)));
            }
        } else {
            // Exactly one placeholder replaces the ETA section, so the list always has at least
            // three lines before the optional dodge line.
            lines.add(class_2561.method_43470("No threats").method_27692(class_124.field_1077));
        }
        
        // Add velocity
        class_243 v = client.field_1724.method_18798();
        String vel = String.format(Locale.US, "v=(%.2f, %.2f, %.2f)", v.field_1352, v.field_1351, v.field_1350);
        lines.add(class_2561.method_43470(vel).method_27692(class_124.field_1080));
        
        // Add dodge debug info
        AutoDodgerDebug dbg = AutoDodger.getDebug();
        // When AutoDodger.getDebug returns null the dodge line is omitted and the box is one row
        // shorter.
        if (dbg != null) {
            String dod = String.format(Locale.US, "dodge axis=(%.2f,%.2f,%.2f) dist=%.2f speedCap=%.2f",
                dbg.axis.field_1352, dbg.axis.field_1351, dbg.axis.field_1350, dbg.maxDistance, dbg.maxSpeed);
            lines.add(class_2561.method_43470(dod).method_27692(class_124.field_1065));
        }
        
        // Draw background (line height is the font height of 9 plus 1)
        int width = 240;
        // Each row takes 10 pixels plus 4 for padding: five lines give 54, and the rectangle
        // starts 4 left of x and 2 above y so the text sits inside it.
        int height = lines.size() * (9 + 1) + 4;
        int bgColor = 0x88000000; // Semi-transparent black
        context.method_25294(x - 4, y - 2, x - 4 + width, y - 2 + height, bgColor);
        
        // Draw lines
        for (int i = 0; i < lines.size(); i++) {
            // Row i is drawn at y + 10·i, matching the height formula above, so changing the
            // spacing means updating both places.
            context.method_51439(tr, lines.get(i), x, y + i * (9 + 1), 0xFFFFFF, true);
        }
        
        // Draw test colors
        class_2561 redTest = class_2561.method_43470("TEST RED");
        // The test strings start 5 pixels below the last row's slot: with five lines they land at
        // y+55, y+65 and y+75, below the background.
        context.method_51439(tr, redTest, x, y + (lines.size() * (9 + 1)) + 5, 0x00FF0000, false);
        
        class_2561 greenTest = class_2561.method_43470("TEST GREEN");
        context.method_51439(tr, greenTest, x, y + ((lines.size() + 1) * (9 + 1)) + 5, 0x0000FF00, false);
        
        class_2561 blueTest = class_2561.method_43470("TEST BLUE");
        context.method_51439(tr, blueTest, x, y + ((lines.size() + 2) * (9 + 1)) + 5, 0x000000FF, false);
        
        // Log HUD state every second
        long nowMs = System.currentTimeMillis();
        if (nowMs - lastLogMs > 1000) {
            lastLogMs = nowMs;
            // The ping is looked up again with the same fallback of 0, and threats counts the
            // whole filtered list, including any beyond the four shown.
            int pingMs = client.method_1562() != null && client.method_1562().method_2871(client.field_1724.method_5667()) != null
                ? client.method_1562().method_2871(client.field_1724.method_5667()).method_2959()
                : 0;
            DodgerClient.LOGGER.debug("HUD tick: ping={}ms threats={} pos=({}, {}, {})", 
                pingMs, traj.size(), 
                String.format(Locale.US, "%.1f", client.field_1724.method_23317()),
                String.format(Locale.US, "%.1f", client.field_1724.method_23318()),
                String.format(Locale.US, "%.1f", client.field_1724.method_23321()));
        }
    }
}
