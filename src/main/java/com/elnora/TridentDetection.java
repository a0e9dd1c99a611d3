/*
 * The code rebuilds a map of trident trajectories on each call. Earlier entries that have not
 * expired are carried over. Each moving trident in range then gets its trail extended and an
 * impact prediction against the padded player box. It is stored with its first-seen time.
 * predictImpactWithAABB simulates flight in quarter-tick steps with gravity and drag, and tests
 * each step with the slab method in segmentAabbIntersection. Readers get a copy through
 * getTrajectories.
 */
package com.elnora;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1551;
import net.minecraft.class_1685;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;

@Environment(EnvType.CLIENT)
public class TridentDetection {
    /**
     * Replaced wholesale each call; entries for tridents that left range remain until they expire.
     */
    private static final Map<UUID, TridentTrajectory> activeTrajectories = new HashMap<>();

    // Physics constants for trident
    private static final double DETECTION_RANGE = 48.0;
    /**
     * Gravity and drag are per-tick values; the simulation spreads them over the quarter-tick
     * substeps.
     */
    private static final double GRAVITY = 0.05;
    private static final double DRAG = 0.99;
    /**
     * Together with SUBSTEPS_PER_TICK this allows 60 × 4 = 240 substeps, three seconds of flight
     * at 50 ms per tick.
     */
    private static final int MAX_TICKS_AHEAD = 60;
    private static final int SUBSTEPS_PER_TICK = 4;
    /**
     * Squared-speed cut-off for moving tridents and the threshold for treating a segment axis as
     * parallel.
     */
    private static final double EPS = 1e-6;

    public static void detectTridents(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) return;

        class_1937 world = client.field_1687;
        class_746 player = client.field_1724;

        // Find all trident projectiles in range (only those thrown by drowned), leaving out those
        // stuck in a block, which have no velocity
        List<class_1685> tridents = world.method_8390(class_1685.class,
                player.method_5829().method_1014(DETECTION_RANGE),
                entity -> entity.method_5805() && entity.method_18798().method_1027() >= EPS &&
                         entity.method_24921() instanceof class_1551);

        // Update trajectories
        Map<UUID, TridentTrajectory> newMap = new HashMap<>();

        // Keep non-expired old
        for (TridentTrajectory old : activeTrajectories.values()) {
            if (!old.isExpired()) {
                newMap.put(old.tridentUuid, old);
            }
        }

        // Process tridents
        for (class_1685 trident : tridents) {
            UUID uuid = trident.method_5667();
            TridentTrajectory old = activeTrajectories.get(uuid);

            // Add current position to trail
            class_243 currentPos = Compat.pos(trident);
            // Copies the old trail so the stored trajectory's list is not changed in place.
            List<class_243> trail = old != null ? new ArrayList<>(old.points) : new ArrayList<>();

            // Only add if moved significantly
            if (trail.isEmpty() || trail.get(trail.size() - 1).method_1025(currentPos) > 0.05) {
                trail.add(currentPos);
            }

            // Calculate hit prediction using swept AABB collision
            class_243 velocity = trident.method_18798();
            // Inflating by 0.2 on every side treats near misses as hits.
            class_238 playerBox = player.method_5829().method_1014(0.2); // Small padding
            ImpactResult impact = predictImpactWithAABB(currentPos, velocity, playerBox);

            boolean targetsPlayer = (impact != null);
            // Keeps the first-sighting time even if the old entry expired, so a trident seen for
            // over five seconds is rebuilt as already expired.
            long creationTime = old != null ? old.creationTime : System.currentTimeMillis();

            // With no predicted hit, the current position stands in as the collision point and the
            // ETA is null.
            newMap.put(uuid, new TridentTrajectory(
                    uuid, trail, impact != null ? impact.point : currentPos,
                    targetsPlayer, creationTime, impact != null ? impact.etaMs : null
            ));
        }

        activeTrajectories.clear();
        // The field is final, so contents are swapped by clear and putAll.
        activeTrajectories.putAll(newMap);
    }

    private static ImpactResult predictImpactWithAABB(class_243 start, class_243 vel, class_238 box) {
        // Starting inside the box counts as an immediate hit with a zero ETA.
        if (box.method_1006(start)) return new ImpactResult(start, 0.0);
        class_243 cur = start;
        class_243 v = vel;
        double dt = 1.0 / SUBSTEPS_PER_TICK;
        int maxSub = MAX_TICKS_AHEAD * SUBSTEPS_PER_TICK;

        for (int i = 0; i < maxSub; i++) {
            class_243 next = cur.method_1019(v.method_1021(dt));
            // Apply gravity and drag
            v = v.method_1031(0, -GRAVITY * dt, 0);
            // Raising 0.99 to dt = 0.25 gives about 0.9975 per substep, so four substeps compound
            // to the per-tick 0.99; gravity likewise takes 0.0125 per substep.
            v = v.method_1021(Math.pow(DRAG, dt));

            class_243 hit = segmentAabbIntersection(cur, next, box);
            if (hit != null) {
                // A substep is a quarter of a 50 ms tick; a hit found on i = 5 gives 6 × 0.25 × 50
                // = 75 ms.
                double etaMs = (i + 1) * dt * 50.0;
                return new ImpactResult(hit, etaMs);
            }
            cur = next;
        }
        return null;
    }

    /**
     * Clips the segment p0 to p1 against each axis slab, keeping the overlap as the parameter
     * range [tmin, tmax] within [0, 1]. It returns the entry point at tmin, or null when the range
     * empties. A segment starting inside the box returns p0 itself.
     */
    private static class_243 segmentAabbIntersection(class_243 p0, class_243 p1, class_238 box) {
        double tmin = 0.0, tmax = 1.0;
        double dx = p1.field_1352 - p0.field_1352;
        double dy = p1.field_1351 - p0.field_1351;
        double dz = p1.field_1350 - p0.field_1350;

        // X
        if (Math.abs(dx) < EPS) {
            // For a segment parallel to this axis, p0's coordinate must already lie between the
            // slab faces, since t would be undefined.
            if (p0.field_1352 < box.field_1323 || p0.field_1352 > box.field_1320) return null;
        } else {
            double inv = 1.0 / dx;
            double t1 = (box.field_1323 - p0.field_1352) * inv;
            double t2 = (box.field_1320 - p0.field_1352) * inv;
            // Swaps the parameters so t1 is always the entry face, including when the segment runs
            // toward the lower side.
            if (t1 > t2) { double tmp = t1; t1 = t2; t2 = tmp; }
            tmin = Math.max(tmin, t1);
            tmax = Math.min(tmax, t2);
            if (tmin > tmax) return null;
        }

        // Y
        if (Math.abs(dy) < EPS) {
            if (p0.field_1351 < box.field_1322 || p0.field_1351 > box.field_1325) return null;
        } else {
            double inv = 1.0 / dy;
            double t1 = (box.field_1322 - p0.field_1351) * inv;
            double t2 = (box.field_1325 - p0.field_1351) * inv;
            if (t1 > t2) { double tmp = t1; t1 = t2; t2 = tmp; }
            tmin = Math.max(tmin, t1);
            tmax = Math.min(tmax, t2);
            if (tmin > tmax) return null;
        }

        // Z
        if (Math.abs(dz) < EPS) {
            if (p0.field_1350 < box.field_1321 || p0.field_1350 > box.field_1324) return null;
        } else {
            double inv = 1.0 / dz;
            double t1 = (box.field_1321 - p0.field_1350) * inv;
            double t2 = (box.field_1324 - p0.field_1350) * inv;
            if (t1 > t2) { double tmp = t1; t1 = t2; t2 = tmp; }
            tmin = Math.max(tmin, t1);
            tmax = Math.min(tmax, t2);
            if (tmin > tmax) return null;
        }

        // Intersection if overlap interval within [0,1]
        if (tmin < 0.0 || tmin > 1.0) {
            return null;
        }
        return new class_243(
                p0.field_1352 + dx * tmin,
                p0.field_1351 + dy * tmin,
                p0.field_1350 + dz * tmin
        );
    }

    public static List<TridentTrajectory> getTrajectories() {
        // Returns a copy, so callers cannot change the map's contents.
        return new ArrayList<>(activeTrajectories.values());
    }

    public static void clearTrajectories() {
        activeTrajectories.clear();
    }
}
