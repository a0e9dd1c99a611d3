/*
 * Builds the HUD through two separate paths that gather the same threat data: tick rebuilds the
 * static styled list cachedLines, and renderHUD recomputes everything and draws plain strings in a
 * box sized to its widest line. Both keep only unexpired threats aimed at the player, from
 * ArrowDetection arrows and from GhastTracker and BlazeTracker fireball impacts. They merge these
 * into one Object list sorted by ETA, with unknown ETAs last, and label a fireball as small when
 * it is in the BlazeTracker list. renderHUD does not read cachedLines, so the outputs differ: tick
 * shows up to four threats and a speed cap, while renderHUD shows up to three plus hit count and
 * blaze dodge data.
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

/**
 * DodgerHudNew: HUD overlay for Dodger.
 * Retrieves ping and world info from the client, merges incoming arrows from ArrowDetection with
 * ghast and blaze fireball impacts, and renders the threats nearest in time with their ETA and
 * relative position.
 * Each line is color-coded; when no threats are present, "No threats" is shown.
 */
@Environment(EnvType.CLIENT)
public class DodgerHudNew {
    /**
     * Time of the last debug log from tick; the strict 1000 ms comparison below limits logging,
     * and 0 makes the first tick log.
     */
    private static long lastLogMs = 0;
    /**
     * Flips on the first tick that passes the guards so the info message is logged only once.
     */
    private static boolean loggedOnce = false;
    /**
     * Final list reused across ticks and refilled in place by clear and add, so callers holding it
     * see the newest lines after each tick.
     */
    private static final List<class_2561> cachedLines = new ArrayList<>();

    /**
     * Rebuilds the cached HUD lines and logs the HUD state at most once per second.
     */
    public static void tick(class_310 client) {
        // These returns come before clear, so when the player or world is missing or hudEnabled is
        // off, cachedLines keeps the lines from the last successful tick.
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;
        if (DodgerClient.CONFIG == null || !DodgerClient.CONFIG.hudEnabled) return;
        if (!loggedOnce) {
            loggedOnce = true;
            DodgerClient.LOGGER.info("Dodger HUD tick active");
        }
        cachedLines.clear();
        // Add ping and world
        int ping = client.method_1562() != null && client.method_1562().method_2871(client.field_1724.method_5667()) != null
            ? client.method_1562().method_2871(client.field_1724.method_5667()).method_2959()
            : 0;
        String dim = client.field_1687.method_27983().method_29177().toString();
        cachedLines.add(class_2561.method_43470("Dodger HUD ")
            .method_27692(class_124.field_1054)
            .method_10852(class_2561.method_43470("[Ping: " + ping + " ms] ").method_27692(class_124.field_1080))
            .method_10852(class_2561.method_43470(dim).method_27692(class_124.field_1063)));
        // Add ETA info
        List<ArrowTrajectory> traj = ArrowDetection.getTrajectories();
        // Expired arrows and arrows not aimed at the player are dropped; this filtered arrow list
        // is also the count written to the debug log.
        traj.removeIf(t -> t.isExpired() || !t.targetsPlayer());
        traj.sort(Comparator.comparingDouble(t -> {
            Double eta = t.getEtaMs();
            // Null ETAs become positive infinity, placing arrows without an estimate after all
            // timed ones.
            return eta == null ? Double.POSITIVE_INFINITY : eta;
        }));
        // Gather all fireball impacts (Ghast, Blaze)
        List<FireballImpact> fireballs = new ArrayList<>();
        fireballs.addAll(GhastTracker.getActiveImpacts());
        // The BlazeTracker result is kept in its own variable so the display loop can test
        // membership to label small fireballs.
        List<FireballImpact> blazeImpacts = BlazeTracker.getActiveImpacts();
        fireballs.addAll(blazeImpacts);
        // targetsPlayer is a field on FireballImpact, unlike the method on ArrowTrajectory;
        // impacts from both trackers are filtered together here.
        fireballs.removeIf(fi -> fi.isExpired() || !fi.targetsPlayer);
        fireballs.sort(Comparator.comparingDouble(fi -> {
            Double eta = fi.etaMs;
            return eta == null ? Double.POSITIVE_INFINITY : eta;
        }));
        // Merge all threats for display
        List<Object> allThreats = new ArrayList<>();
        allThreats.addAll(traj);
        allThreats.addAll(fireballs);
        // The merged list holds two unrelated types, so the key checks each with instanceof; for
        // arrows at 300 ms and null and a fireball at 120 ms the order is fireball, 300 ms arrow,
        // then the null arrow.
        allThreats.sort(Comparator.comparingDouble(threat -> {
            if (threat instanceof ArrowTrajectory) {
                Double eta = ((ArrowTrajectory) threat).getEtaMs();
                return eta == null ? Double.POSITIVE_INFINITY : eta;
            } else if (threat instanceof FireballImpact) {
                Double eta = ((FireballImpact) threat).etaMs;
                return eta == null ? Double.POSITIVE_INFINITY : eta;
            }
            return Double.POSITIVE_INFINITY;
        }));
        if (!allThreats.isEmpty()) {
            int shown = 0;
            for (Object threat : allThreats) {
                // Arrows and fireballs share this counter, so at most four threat rows appear in
                // total, whatever their mix.
                if (shown++ >= 4) break; // cap number of lines
                if (threat instanceof ArrowTrajectory) {
                    ArrowTrajectory t = (ArrowTrajectory) threat;
                    Double eta = t.getEtaMs();
                    class_243 target = t.getTargetPosition();
                    // ETAs are rounded to whole milliseconds, e.g. 249.6 becomes "250 ms"; a null
                    // ETA shows "n/a".
                    String etaStr = (eta == null) ? "n/a" : String.format(Locale.US, "%.0f ms", eta);
                    String distStr = String.format(Locale.US, "x%.1f y%.1f z%.1f",
                        target.field_1352 - client.field_1724.method_23317(),
                        target.field_1351 - client.field_1724.method_23318(),
                        target.field_1350 - client.field_1724.method_23321());
                    // The "Arrow" prefix tells these rows apart from fireball rows, which use the
                    // same three colours.
                    cachedLines.add(class_2561.method_43470("Arrow ETA ")
                        .method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470(etaStr + " ").method_27692(class_124.field_1075))
                        .method_10852(class_2561.method_43470(distStr).method_27692(class_124.field_1068)));
                } else if (threat instanceof FireballImpact) {
                    FireballImpact fi = (FireballImpact) threat;
                    Double eta = fi.etaMs;
                    class_243 target = fi.impactPoint;
                    String etaStr = (eta == null) ? "n/a" : String.format(Locale.US, "%.0f ms", eta);
                    String distStr = String.format(Locale.US, "x%.1f y%.1f z%.1f",
                        target.field_1352 - client.field_1724.method_23317(),
                        target.field_1351 - client.field_1724.method_23318(),
                        target.field_1350 - client.field_1724.method_23321());
                    // Label by source: blaze impacts are small fireballs
                    String type = blazeImpacts.contains(fi) ? "SmallFireball" : "Fireball";
                    // A row reads, for example, "SmallFireball ETA 120 ms x1.0 y0.0 z-2.5", with
                    // the offset taken from impactPoint rather than a target position.
                    cachedLines.add(class_2561.method_43470(type + " ETA ")
                        .method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470(etaStr + " ").method_27692(class_124.field_1075))
                        .method_10852(class_2561.method_43470(distStr).method_27692(class_124.field_1068)));
                }
            }
        } else {
            // With no threats a single placeholder row replaces the threat section.
            cachedLines.add(class_2561.method_43470("No threats").method_27692(class_124.field_1077));
        }
        // Add velocity
        class_243 v = client.field_1724.method_18798();
        String vel = String.format(Locale.US, "v=(%.2f, %.2f, %.2f)", v.field_1352, v.field_1351, v.field_1350);
        cachedLines.add(class_2561.method_43470(vel).method_27692(class_124.field_1080));
        // Add dodge debug info
        AutoDodgerDebug dbg = AutoDodger.getDebug();
        // If AutoDodger has no debug object, the dodge row is left out instead of shown as
        // inactive.
        if (dbg != null) {
            String dod = String.format(Locale.US, "dodge axis=(%.2f,%.2f,%.2f) dist=%.2f speedCap=%.2f",
                dbg.axis.field_1352, dbg.axis.field_1351, dbg.axis.field_1350, dbg.maxDistance, dbg.maxSpeed);
            cachedLines.add(class_2561.method_43470(dod).method_27692(class_124.field_1065));
        }
        // Log HUD state every second
        long nowMs = System.currentTimeMillis();
        // More than 1000 ms must pass since lastLogMs, so a client ticking steadily logs about
        // once per second.
        if (nowMs - lastLogMs > 1000) {
            lastLogMs = nowMs;
            int pingMs = client.method_1562() != null && client.method_1562().method_2871(client.field_1724.method_5667()) != null
                ? client.method_1562().method_2871(client.field_1724.method_5667()).method_2959()
                : 0;
            // threats counts only the filtered arrow list; fireball impacts are not included in
            // this number.
            DodgerClient.LOGGER.debug("HUD tick: ping={}ms threats={} pos=({}, {}, {})",
                pingMs, traj.size(),
                String.format(Locale.US, "%.1f", client.field_1724.method_23317()),
                String.format(Locale.US, "%.1f", client.field_1724.method_23318()),
                String.format(Locale.US, "%.1f", client.field_1724.method_23321()));
        }
    }

    /**
     * Draws the HUD box with ping, dimension, hits taken, threats, velocity and dodge info.
     */
    public static void renderHUD(class_332 context) {
        // The client comes from the static method_1551 call, and the same guards as tick stop
        // drawing when the player, world or config is missing or the HUD is off.
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;
        if (DodgerClient.CONFIG == null || !DodgerClient.CONFIG.hudEnabled) return;
        class_327 tr = client.field_1772;
        int x = DodgerClient.CONFIG.hudX;
        int y = DodgerClient.CONFIG.hudY;
        // Rows here are 11 pixels apart, against 10 in DodgerHud; both the row positions and
        // bgHeight use this value.
        int lineHeight = 9 + 2; // font height plus spacing
        // ARGB background with alpha 0x90, a little more opaque than the 0x88 used by DodgerHud.
        int bgColor = 0x90000000;

        // TOP ROW: ping and world info
        int ping = client.method_1562() != null && client.method_1562().method_2871(client.field_1724.method_5667()) != null
            ? client.method_1562().method_2871(client.field_1724.method_5667()).method_2959()
            : 0;
        String dim = client.field_1687.method_27983().method_29177().toString();
        // Only the second colon-separated piece is kept, so "ns:path" becomes "path", and an id
        // with more colons loses everything after its second one.
        if (dim.contains(":")) dim = dim.split(":")[1];
        // THREATS: merge arrow trajectories and fireballs
    List<ArrowTrajectory> threats = ArrowDetection.getTrajectories();
        // Arrows are filtered and sorted the same way as in tick, with null ETAs mapped to
        // infinity.
        threats.removeIf(t -> t.isExpired() || !t.targetsPlayer());
        threats.sort(Comparator.comparingDouble(t -> {
            Double eta = t.getEtaMs();
            return eta == null ? Double.POSITIVE_INFINITY : eta;
        }));
        List<FireballImpact> fireballs = new ArrayList<>();
        fireballs.addAll(GhastTracker.getActiveImpacts());
        List<FireballImpact> blazeImpacts = BlazeTracker.getActiveImpacts();
        fireballs.addAll(blazeImpacts);
        fireballs.removeIf(fi -> fi.isExpired() || !fi.targetsPlayer);
        fireballs.sort(Comparator.comparingDouble(fi -> {
            Double eta = fi.etaMs;
            return eta == null ? Double.POSITIVE_INFINITY : eta;
        }));
        // The final sort over the merged list decides the display order, keyed on getEtaMs for
        // arrows and etaMs for fireballs.
        List<Object> allThreats = new ArrayList<>();
        allThreats.addAll(threats);
        allThreats.addAll(fireballs);
        allThreats.sort(Comparator.comparingDouble(threat -> {
            if (threat instanceof ArrowTrajectory) {
                Double eta = ((ArrowTrajectory) threat).getEtaMs();
                return eta == null ? Double.POSITIVE_INFINITY : eta;
            } else if (threat instanceof FireballImpact) {
                Double eta = ((FireballImpact) threat).etaMs;
                return eta == null ? Double.POSITIVE_INFINITY : eta;
            }
            return Double.POSITIVE_INFINITY;
        }));
        // Add velocity
        class_243 v = client.field_1724.method_18798();
        String velocity = String.format(Locale.US, "v=(%.2f, %.2f, %.2f)", v.field_1352, v.field_1351, v.field_1350);
        // Add dodge debug info
        AutoDodgerDebug dodge = AutoDodger.getDebug();
        // Unlike tick, the dodge row is always present, showing "dodge: inactive" when AutoDodger
        // has no debug object; the speed cap is not printed here.
        String dodgeInfo = (dodge != null)
            ? String.format(Locale.US, "dodge: axis=(%.2f,%.2f,%.2f) dist=%.2f",
                dodge.axis.field_1352, dodge.axis.field_1351, dodge.axis.field_1350, dodge.maxDistance)
            : "dodge: inactive";
        // Add Blaze dodge debug info
        BlazeDodgerDebug blazeDodge = BlazeDodger.getDebug();
        // Null here, not a placeholder, so the blaze row is added only when BlazeDodger reports
        // debug data.
        String blazeDodgeInfo = (blazeDodge != null)
            ? String.format(Locale.US, "blaze dodge: axis=(%.2f,%.2f,%.2f) dist=%.2f",
                blazeDodge.axis.field_1352, blazeDodge.axis.field_1351, blazeDodge.axis.field_1350, blazeDodge.distance)
            : null;
        // Build lines
        List<String> linesList = new ArrayList<>();
        // The header is always row 0, which the colour selection below relies on, and it appends
        // hitsTaken read from CONFIG.
        linesList.add("Dodger HUD [Ping: " + ping + "ms] " + dim + " | Hits: " + DodgerClient.CONFIG.hitsTaken);
        if (!allThreats.isEmpty()) {
            int shown = 0;
            for (Object threat : allThreats) {
                // Checked before the increment, so at most three threat rows are shown, one fewer
                // than in tick.
                if (shown++ >= 3) break;
                if (threat instanceof ArrowTrajectory) {
                    ArrowTrajectory t = (ArrowTrajectory) threat;
                    Double eta = t.getEtaMs();
                    class_243 target = t.getTargetPosition();
                    // No space before "ms", so a row reads like "Arrow ETA 250ms (1.0, 0.0,
                    // -2.5)".
                    String etaStr = (eta == null) ? "n/a" : String.format(Locale.US, "%.0fms", eta);
                    String relPos = String.format(Locale.US, "(%.1f, %.1f, %.1f)",
                        target.field_1352 - client.field_1724.method_23317(),
                        target.field_1351 - client.field_1724.method_23318(),
                        target.field_1350 - client.field_1724.method_23321());
                    linesList.add("Arrow ETA " + etaStr + " " + relPos);
                } else if (threat instanceof FireballImpact) {
                    FireballImpact fi = (FireballImpact) threat;
                    Double eta = fi.etaMs;
                    class_243 target = fi.impactPoint;
                    String etaStr = (eta == null) ? "n/a" : String.format(Locale.US, "%.0fms", eta);
                    String relPos = String.format(Locale.US, "(%.1f, %.1f, %.1f)",
                        target.field_1352 - client.field_1724.method_23317(),
                        target.field_1351 - client.field_1724.method_23318(),
                        target.field_1350 - client.field_1724.method_23321());
                    // The label depends on the source: impacts from BlazeTracker are small
                    // fireballs.
                    String type = blazeImpacts.contains(fi) ? "SmallFireball" : "Fireball";
                    linesList.add(type + " ETA " + etaStr + " " + relPos);
                }
            }
        } else {
            linesList.add("No threats");
        }
        linesList.add(velocity);
        linesList.add(dodgeInfo);
        if (blazeDodgeInfo != null) {
            linesList.add(blazeDodgeInfo);
        }
        String[] lines = linesList.toArray(new String[0]);
        // Calculate box size
        int maxWidth = 0;
        // The box width follows the widest string measured with method_1727 on the font, so a long
        // dodge row widens the whole box.
        for (String line : lines) {
            int width = tr.method_1727(line);
            if (width > maxWidth) maxWidth = width;
        }
        int bgWidth = maxWidth + 16;
        // For five rows bgHeight is 5·11+8 = 63, and the rectangle spans x−4 to x+maxWidth+16 and
        // y−4 to y+63.
        int bgHeight = lines.length * lineHeight + 8;
        // Draw background
        context.method_25294(x - 4, y - 4, x + bgWidth, y + bgHeight, bgColor);
        // Draw lines
        for (int i = 0; i < lines.length; i++) {
            // Colours are picked by each string's prefix, so renaming a label above also requires
            // changing its startsWith check here; rows matching nothing stay opaque white.
            int color = 0xFFFFFFFF;
            String line = lines[i];
            if (i == 0) {
                color = 0xFFFFFF00; // Top row: yellow
            } else if (line.startsWith("No threats")) {
                color = 0xFF00FF00; // No threats: green
            } else if (line.startsWith("Arrow ETA")) {
                color = 0xFFFF4444; // Arrow ETA: red
            } else if (line.startsWith("Fireball ETA") || line.startsWith("SmallFireball ETA")) {
                color = 0xFFFF8844; // Fireball/SmallFireball ETA: orange
            } else if (line.startsWith("v=")) {
                color = 0xFF00FFFF; // Velocity: cyan
            } else if (line.startsWith("dodge:") || line.startsWith("blaze dodge:")) {
                // Each dodge line is gray when its own debug object is missing, so "dodge:
                // inactive" stays gray while only the blaze dodge is active.
                color = ((line.startsWith("dodge:") ? dodge : blazeDodge) == null) ? 0xFFAAAAAA : 0xFFFFD700; // Dodge: gray when inactive, else gold
            }
            // Each string is turned into text with method_43470 and drawn with the shadow flag at
            // y + 11·i.
            context.method_51439(tr, class_2561.method_43470(line), x, y + i * lineHeight, color, true);
        }
    }
}
