/*
 * Detects each drop in the local player's health plus absorption between consecutive ticks and
 * records it as a hit. tick must run once per client tick; it compares against the previous
 * reading in lastHealth and allows at most one hit per 250 ms through lastHitMillis. For each hit,
 * onPlayerHit increments and saves the config counter and builds an ordered snapshot with ping,
 * dimension, position, velocity, up to five arrow threats and the dodge debug state. It appends
 * the snapshot as one JSON line to dodger-hits.jsonl and queues an on-screen message. reset puts
 * the state back to how it is before the first tick.
 */
package com.elnora;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_746;

/**
 * Tracks player health deltas and writes crisp hit snapshots with latency/position/threat context to a JSONL log.
 */
@Environment(EnvType.CLIENT)
public class HitTracker {
    /**
     * With HTML escaping disabled, characters such as < and = stay literal in the logged strings
     * instead of becoming unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * A value of -1 means no reading has been taken yet, so the first tick after start or reset
     * only stores a baseline and never reports a hit.
     */
    private static float lastHealth = -1.0f;
    private static long lastHitMillis = 0L;
    /**
     * Drops that fall inside this window are not logged, but they still update lastHealth.
     */
    private static final long HIT_DEBOUNCE_MS = 250L;

    /**
     * Shared hit tracker that detects when the local player actually loses health and records contextual data.
     */
    public static void tick(class_310 client) {
        if (client == null || client.field_1724 == null || client.field_1687 == null) return;
        class_746 player = client.field_1724;
        // Because absorption is included, losing absorption hearts alone also counts as a hit; for
        // example, 20 health plus 4 absorption reads as 24.
        float health = player.method_6032() + player.method_6067(); // current health + absorption
        if (lastHealth < 0) {
            lastHealth = health;
            return;
        }
        // The 0.05 margin ignores float noise, so 20.0 to 19.97 is not a hit but 20.0 to 19.0 is.
        if (health < lastHealth - 0.05f) {
            long now = System.currentTimeMillis();
            if (now - lastHitMillis > HIT_DEBOUNCE_MS) {
                lastHitMillis = now;
                onPlayerHit(client, lastHealth, health);
            }
        }
        // lastHealth is updated on every tick, including debounced drops and heals, so each check
        // compares only against the previous tick.
        lastHealth = health;
    }

    private static void onPlayerHit(class_310 client, float prevHealth, float newHealth) {
        try {
            // Update counter
            if (DodgerClient.CONFIG != null) {
                // The counter is incremented before the snapshot is built, so the hitsTaken field
                // below already includes this hit.
                DodgerClient.CONFIG.hitsTaken++;
                DodgerClient.CONFIG.save();
            }

            // Build snapshot
            Map<String, Object> snap = new LinkedHashMap<>();
            snap.put("timestamp", Instant.now().toString());
            snap.put("epochMs", System.currentTimeMillis());
            snap.put("prevHealth", prevHealth);
            snap.put("newHealth", newHealth);
            snap.put("hitsTaken", DodgerClient.CONFIG != null ? DodgerClient.CONFIG.hitsTaken : null);

            // Latency (ping)
            int ping = 0;
            // ping stays 0 if there is no network handler, no list entry for the player, or any
            // exception.
            try {
                class_634 nh = client.method_1562();
                class_640 ple = nh != null ? nh.method_2871(client.field_1724.method_5667()) : null;
                if (ple != null) ping = ple.method_2959();
            } catch (Exception ignored) {
            }
            snap.put("pingMs", ping);

            // Location/dimension
            snap.put("dimension", client.field_1687.method_27983().method_29177().toString());
            class_243 pos = Compat.pos(client.field_1724);
            class_243 vel = client.field_1724.method_18798();
            snap.put("pos", List.of(round(pos.field_1352), round(pos.field_1351), round(pos.field_1350)));
            snap.put("vel", List.of(round(vel.field_1352), round(vel.field_1351), round(vel.field_1350)));

            // Threats: nearest upcoming arrows targeting the player
            List<Map<String, Object>> threatsOut = new ArrayList<>();
            try {
                List<ArrowTrajectory> threats = ArrowDetection.getTrajectories();
                // Filter to those targeting the player and sort by ETA
                threats.removeIf(t -> t.isExpired() || !t.targetsPlayer());
                // Threats with a null ETA sort last because they map to positive infinity, so the
                // five kept are the soonest known ones.
                threats.sort(Comparator.comparingDouble(t -> {
                    Double eta = t.getEtaMs();
                    return eta == null ? Double.POSITIVE_INFINITY : eta;
                }));
                int cap = Math.min(5, threats.size());
                for (int i = 0; i < cap; i++) {
                    ArrowTrajectory t = threats.get(i);
                    Map<String, Object> tmap = new LinkedHashMap<>();
                    Double eta = t.getEtaMs();
                    class_243 target = t.getTargetPosition();
                    tmap.put("etaMs", eta);
                    tmap.put("target", target != null ? List.of(round(target.field_1352), round(target.field_1351), round(target.field_1350)) : null);
                    threatsOut.add(tmap);
                }
            } catch (Exception ignored) {
            }
            snap.put("threats", threatsOut);

            // Pending dodge vector if available
            AutoDodgerDebug dbg = AutoDodger.getDebug();
            if (dbg != null) {
                Map<String, Object> dm = new LinkedHashMap<>();
                dm.put("axis", List.of(round(dbg.axis.field_1352), round(dbg.axis.field_1351), round(dbg.axis.field_1350)));
                dm.put("maxDistance", round(dbg.maxDistance));
                dm.put("maxSpeed", round(dbg.maxSpeed));
                snap.put("dodge", dm);
            } else {
                snap.put("dodge", null);
            }

            // Write JSON line
            appendJsonLine(getHitsLogPath(client), GSON.toJson(snap));

            // Inform user on main thread
            client.execute(() -> {
                // The player is checked again because the queued task runs later and the player
                // may be gone by then.
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(class_2561.method_43470("Dodger: registered hit #" + (DodgerClient.CONFIG != null ? DodgerClient.CONFIG.hitsTaken : 0)), true);
                }
            });
        } catch (Exception e) {
            DodgerClient.LOGGER.warn("HitTracker error: {}", e.getMessage());
        }
    }

    private static double round(double v) {
        // For example, 12.3456 becomes 1234.56, which rounds to 1235 and gives 12.35.
        return Math.round(v * 100.0) / 100.0;
    }

    private static void appendJsonLine(Path path, String jsonLine) {
        try {
            // The parent folder is created first so the writer can append to an existing file or
            // create a new one.
            Files.createDirectories(path.getParent());
            try (BufferedWriter w = Files.newBufferedWriter(path, StandardCharsets.UTF_8,
                    Files.exists(path) ? StandardOpenOption.APPEND : StandardOpenOption.CREATE)) {
                w.write(jsonLine);
                w.write("\n");
            }
        } catch (IOException e) {
            DodgerClient.LOGGER.warn("Failed writing hit log: {}", e.getMessage());
        }
    }

    private static Path getHitsLogPath(class_310 client) {
        return client.field_1697.toPath().resolve("config").resolve("dodger-hits.jsonl");
    }

    public static void reset() {
        // Clearing both values makes the next tick take a fresh baseline and keeps the next real
        // drop from being debounced.
        lastHealth = -1.0f;
        lastHitMillis = 0L;
    }
}
