package com.elnora;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1604;
import net.minecraft.class_1613;
import net.minecraft.class_1627;
import net.minecraft.class_1657;
import net.minecraft.class_1667;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4836;

/**
 * Client-side tracker for arrows fired by enabled mob types. All state is static, and each
 * detectArrows call rebuilds the whole map.
 */
@Environment(EnvType.CLIENT)
public class ArrowDetection {
    /**
     * Keyed by arrow UUID. An entry lasts while it is unexpired or while its arrow is still found
     * in range.
     */
    private static final Map<UUID, ArrowTrajectory> activeTrajectories = new HashMap<>();
    private static final double ARROW_DETECTION_RANGE = 32.0;

    // Vanilla-like projectile constants
    private static final double GRAVITY = 0.05;   // applied each tick (after integration)
    private static final double DRAG = 0.99;      // applied each tick
    /**
     * 60 ticks at 4 substeps is 240 segment tests per arrow per call. A hit later than 3 s (50 ms
     * per tick) is reported as no hit.
     */
    private static final int MAX_TICKS_AHEAD = 60; // ~3 seconds
    private static final int SUBSTEPS_PER_TICK = 4; // more frequent checks to avoid tunneling through thin AABBs
    /**
     * A segment component below this is treated as parallel to that axis, to avoid dividing by a
     * near-zero value.
     */
    private static final double EPS = 1e-6;

    public static void detectArrows(class_310 client) {
        // With no world or no player there is nothing to track, and the previous map is left
        // unchanged.
        if (client.field_1687 == null || client.field_1724 == null) return;

        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;

        // config flags
        boolean allowSkeleton = DodgerClient.CONFIG.skeletonDodgeEnabled;
        boolean allowStray = DodgerClient.CONFIG.strayDodgeEnabled;
        boolean allowPillager = DodgerClient.CONFIG.pillagerDodgeEnabled;
        boolean allowPiglin = DodgerClient.CONFIG.piglinDodgeEnabled;

        // Get all arrow entities within detection range
        // Pre-filter arrows by shooter type and alive-ness to reduce allocations/trajectory updates
        List<class_1667> arrows = world.method_8390(
            class_1667.class,
            player.method_5829().method_1014(ARROW_DETECTION_RANGE),
            arrow -> {
                // Dead arrows are dropped before any allocation, and so are arrows stuck in a
                // block, which have no velocity. Arrows with no owner fail every instanceof check,
                // so they are dropped too.
                if (!arrow.method_5805() || arrow.method_18798().method_1027() < EPS) return false;
                class_1297 owner = arrow.method_24921();
                if (owner instanceof class_1613) return allowSkeleton;
                if (owner instanceof class_1627) return allowStray;
                if (owner instanceof class_1604) return allowPillager;
                if (owner instanceof class_4836) return allowPiglin;
                return false;
            }
        );

        // Build new trajectory map
        Map<UUID, ArrowTrajectory> newTrajectories = new HashMap<>();

        // Keep existing trajectories that haven't expired
        for (ArrowTrajectory existing : activeTrajectories.values()) {
            // Entries are carried over even when their arrow is no longer found. A vanished
            // arrow's path therefore stays until 3 s after its first sighting.
            if (!existing.isExpired()) {
                newTrajectories.put(existing.getArrowUuid(), existing);
            }
        }

        // Add new arrows, update existing trajectories based on current motion and collision checks
        for (class_1667 arrow : arrows) {
            UUID arrowId = arrow.method_5667();

            // Check if we're already tracking this arrow
            ArrowTrajectory existingTrajectory = activeTrajectories.get(arrowId);
            if (existingTrajectory != null) {
                // append current position to trajectory history
                List<class_243> updatedPoints = new java.util.ArrayList<>(existingTrajectory.getTrajectoryPoints());
                class_243 currentPos = Compat.pos(arrow);
                // A point is appended only once the arrow has moved past the 0.1 threshold. This
                // keeps a slow arrow from growing the list every call.
                if (updatedPoints.isEmpty() || updatedPoints.get(updatedPoints.size()-1).method_1025(currentPos) > 0.1) {
                    updatedPoints.add(currentPos);
                }

                // recompute prediction against player's current AABB using current arrow velocity
                class_243 velocity = arrow.method_18798();
                // The 0.2 margin matches createTrajectory and makes near misses count as hits.
                // Keep the two values in step.
                class_238 playerBox = player.method_5829().method_1014(0.2);
                ImpactResult impact = predictImpactWithAABB(currentPos, velocity, playerBox);
                boolean targetsPlayer = (impact != null);

                    // The prediction is redone from the current velocity each call. The shooter
                    // and creation time come from the first sighting, so expiry counts from then.
                    ArrowTrajectory updatedTrajectory = new ArrowTrajectory(
                        arrow,
                        existingTrajectory.getShooterUuid(),
                        updatedPoints,
                        (impact != null) ? impact.point : currentPos,
                        targetsPlayer,
                        existingTrajectory.getCreationTime(),
                        (impact != null) ? impact.etaMs : null
                    );

                newTrajectories.put(arrowId, updatedTrajectory);
            } else {
                // Create new trajectory prediction with collision detection
                newTrajectories.put(arrowId, createTrajectory(arrow, player));
            }
        }

        // Update active trajectories
        activeTrajectories.clear();
        activeTrajectories.putAll(newTrajectories);
    }

    /**
     * The owner is cast without a check. Only arrows whose owner passed one of the four instanceof
     * tests reach this point.
     */
    private static ArrowTrajectory createTrajectory(class_1667 arrow, class_1657 player) {
        class_1309 shooter = (class_1309) arrow.method_24921();
        class_243 currentPos = Compat.pos(arrow);
        class_243 velocity = arrow.method_18798();

        List<class_243> trajectoryPoints = new java.util.ArrayList<>();
        trajectoryPoints.add(currentPos);

        class_238 playerBox = player.method_5829().method_1014(0.2);
        ImpactResult impact = predictImpactWithAABB(currentPos, velocity, playerBox);
        boolean targetsPlayer = impact != null;

        // With no predicted hit, the target falls back to the arrow's current position and the ETA
        // is null.
        return new ArrowTrajectory(arrow, shooter.method_5667(), trajectoryPoints,
            (impact != null) ? impact.point : currentPos, targetsPlayer, System.currentTimeMillis(),
            (impact != null) ? impact.etaMs : null);
    }

    // Predict impact with vanilla-like integration and AABB segment intersection
    private static ImpactResult predictImpactWithAABB(class_243 startPos, class_243 startVel, class_238 targetBox) {
        // quick contains check at start
        if (targetBox.method_1006(startPos)) return new ImpactResult(startPos, 0.0);

        class_243 pos = startPos;
        class_243 vel = startVel;
        // One substep is 0.25 of a tick.
        double dt = 1.0 / SUBSTEPS_PER_TICK;

        // estimate how many substeps to simulate
        int maxSteps = MAX_TICKS_AHEAD * SUBSTEPS_PER_TICK;

        // Only the player box is tested. Blocks between the arrow and the player do not stop a
        // predicted hit.
        for (int i = 0; i < maxSteps; i++) {
            // record previous position for segment test
            class_243 prevPos = pos;
            // integrate position for small step
            pos = pos.method_1019(vel.method_1021(dt));
            // apply gravity approximated per substep (scale down)
            vel = vel.method_1031(0, -GRAVITY * dt, 0);
            // apply drag (scaled by steps)
            double dragPow = Math.pow(DRAG, dt);
            // Per substep, gravity is 0.05 × 0.25 and drag is 0.99^0.25 ≈ 0.99749. Four substeps
            // add up to one full tick of each.
            vel = vel.method_1021(dragPow);

            // segment vs AABB test
            class_243 hit = segmentAabbIntersection(prevPos, pos, targetBox);
            if (hit != null) {
                // compute equivalent real ticks
                double tTicks = (i + 1) * dt;
                double etaMs = tTicks * 50.0;
                return new ImpactResult(hit, etaMs);
            }
        }

        // Also reached when the arrow never enters the box within 240 substeps.
        return null;
    }

    // Returns intersection point if the segment start-end intersects the axis-aligned box, otherwise null
    static class_243 segmentAabbIntersection(class_243 start, class_243 end, class_238 box) {
        // Slab test over the segment parameter t in [0, 1]. Each axis narrows [tMin, tMax], and an
        // empty range is a miss.
        double tMin = 0.0;
        double tMax = 1.0;
        double dx = end.field_1352 - start.field_1352;
        double dy = end.field_1351 - start.field_1351;
        double dz = end.field_1350 - start.field_1350;

        // X
        if (Math.abs(dx) < EPS) {
            if (start.field_1352 < box.field_1323 || start.field_1352 > box.field_1320) return null;
        } else {
            // Example: x runs from 0 to 2 and the box spans 1 to 3. Then t1 = 0.5 and t2 = 1.5, so
            // the range narrows to [0.5, 1].
            double inv = 1.0 / dx;
            double t1 = (box.field_1323 - start.field_1352) * inv;
            double t2 = (box.field_1320 - start.field_1352) * inv;
            // Swapped so t1 is always the entry and t2 the exit, whichever way the segment points.
            if (t1 > t2) { double tmp = t1; t1 = t2; t2 = tmp; }
            tMin = Math.max(tMin, t1);
            tMax = Math.min(tMax, t2);
            if (tMin > tMax) return null;
        }

        // Y
        if (Math.abs(dy) < EPS) {
            if (start.field_1351 < box.field_1322 || start.field_1351 > box.field_1325) return null;
        } else {
            double inv = 1.0 / dy;
            double t1 = (box.field_1322 - start.field_1351) * inv;
            double t2 = (box.field_1325 - start.field_1351) * inv;
            if (t1 > t2) { double tmp = t1; t1 = t2; t2 = tmp; }
            tMin = Math.max(tMin, t1);
            tMax = Math.min(tMax, t2);
            if (tMin > tMax) return null;
        }

        // Z
        if (Math.abs(dz) < EPS) {
            if (start.field_1350 < box.field_1321 || start.field_1350 > box.field_1324) return null;
        } else {
            double inv = 1.0 / dz;
            double t1 = (box.field_1321 - start.field_1350) * inv;
            double t2 = (box.field_1324 - start.field_1350) * inv;
            if (t1 > t2) { double tmp = t1; t1 = t2; t2 = tmp; }
            tMin = Math.max(tMin, t1);
            tMax = Math.min(tMax, t2);
            if (tMin > tMax) return null;
        }

        if (tMin < 0.0 || tMin > 1.0) return null;

        // compute intersection point
        return new class_243(start.field_1352 + dx * tMin, start.field_1351 + dy * tMin, start.field_1350 + dz * tMin);
    }

    /**
     * Returns a copy of the values, so callers can iterate while the map is rebuilt. The
     * trajectory objects themselves are shared.
     */
    public static List<ArrowTrajectory> getTrajectories() {
        return new java.util.ArrayList<>(activeTrajectories.values());
    }

    public static void clearTrajectories() {
        activeTrajectories.clear();
    }
}
