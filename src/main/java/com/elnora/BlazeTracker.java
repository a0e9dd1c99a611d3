/*
 * Runs once per client tick as the entry point for blaze handling, and BlazeDodger.tick is called
 * from here when dodging is enabled. When both blaze options are off, or the
 * field_1761/method_2920/method_8388 check fails, it wipes its own state and BlazeDodger's debug.
 * Otherwise it updates a persistent set of class_1545 UUIDs that pass isTargetingPlayer. It then
 * rebuilds a map of fireballs whose straight 60-tick path enters the widened player box, keeping
 * each one's first-seen time and position trail across ticks. Getters hand out copies, so callers
 * never touch the static collections.
 */
package com.elnora;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1545;
import net.minecraft.class_1657;
import net.minecraft.class_1677;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class BlazeTracker {
    /**
     * Persists across ticks and is pruned and refilled in tick.
     */
    private static final Set<UUID> aggressiveBlazes = new HashSet<>();
    private static final double DETECTION_RANGE = 64.0;
    private static final int MAX_TICKS_AHEAD = 60;
    private static final double FIREBALL_RADIUS = 0.2;
    private static final double PLAYER_SAFE_PADDING = 0.05;
    /**
     * Keyed by fireball UUID and replaced wholesale by detectFireballs, so it holds only fireballs
     * currently predicted to hit.
     */
    private static final Map<UUID, FireballImpact> activeFireballs = new HashMap<>();
    private static final double EPS = 1e-6;

    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        // With both blaze features off, all state is dropped so nothing stale is shown or acted on
        // later.
        if (!DodgerClient.CONFIG.blazeDodgeEnabled && !DodgerClient.CONFIG.blazeDebugEnabled) {
            aggressiveBlazes.clear();
            activeFireballs.clear();
            BlazeDodger.clear();
            return;
        }
        // If field_1761 or its method_2920 result is null, or method_8388 returns false, state is
        // wiped the same way.
        if (client.field_1761 == null || client.field_1761.method_2920() == null
                || !client.field_1761.method_2920().method_8388()) {
            aggressiveBlazes.clear();
            activeFireballs.clear();
            BlazeDodger.clear();
            return;
        }

        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;

        // removeIf drops a UUID when the predicate is true: when no entity with it is in the
        // 64-block box, or when the found one is alive and within 64 blocks. The scan below
        // re-adds those still passing isTargetingPlayer.
        aggressiveBlazes.removeIf(uuid -> {
            var ents = world.method_8390(class_1545.class,
                    player.method_5829().method_1014(DETECTION_RANGE),
                    entity -> entity.method_5667().equals(uuid));
            if (!ents.isEmpty()) {
                class_1545 b = ents.iterator().next();
                return b.method_5805() && b.method_5858(player) <= DETECTION_RANGE * DETECTION_RANGE;
            }
            return true;
        });

        world.method_8390(class_1545.class,
                player.method_5829().method_1014(DETECTION_RANGE),
                class_1309::method_5805).forEach(
                        blaze -> {
                            if (isTargetingPlayer(blaze, player)) {
                                aggressiveBlazes.add(blaze.method_5667());
                            }
                        });

        if (DodgerClient.CONFIG.blazeDebugEnabled || DodgerClient.CONFIG.blazeDodgeEnabled) {
            detectFireballs(client);
        }
        if (DodgerClient.CONFIG.blazeDodgeEnabled) {
            // Runs after detectFireballs within the same tick.
            BlazeDodger.tick(client);
        }
    }

    /**
     * Any of three conditions counts: method_5968 returns the player; method_6510 and method_6057
     * both hold; or method_6057 holds and the squared distance is at most 256, that is, within 16
     * blocks.
     */
    private static boolean isTargetingPlayer(class_1545 blaze, class_1657 player) {
        class_1309 target = blaze.method_5968();
        if (target != null && target.equals(player)) {
            return true;
        }
        if (blaze.method_6510() && blaze.method_6057(player)) {
            return true;
        }
        return blaze.method_6057(player) && blaze.method_5858(player) <= 256.0;
    }

    private static void detectFireballs(class_310 client) {
        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;

        // Same widening as BlazeDodger.expandPlayerBox: 0.25 added to each horizontal side, with
        // height unchanged.
        class_238 expandedPlayer = new class_238(
                player.method_5829().field_1323 - FIREBALL_RADIUS - PLAYER_SAFE_PADDING,
                player.method_5829().field_1322,
                player.method_5829().field_1321 - FIREBALL_RADIUS - PLAYER_SAFE_PADDING,
                player.method_5829().field_1320 + FIREBALL_RADIUS + PLAYER_SAFE_PADDING,
                player.method_5829().field_1325,
                player.method_5829().field_1324 + FIREBALL_RADIUS + PLAYER_SAFE_PADDING);

        var fireballs = world.method_8390(
                class_1677.class,
                player.method_5829().method_1014(DETECTION_RANGE),
                fireball -> fireball.method_5805() &&
                        fireball.method_18798().method_1027() > 0.05 &&
                        fireball.method_24921() instanceof class_1545);

        Map<UUID, FireballImpact> updated = new HashMap<>();

        for (class_1677 fb : fireballs) {
            class_243 pos = Compat.pos(fb);
            class_243 vel = fb.method_18798();
            if (vel.method_1027() < EPS) {
                continue;
            }

            ImpactResult impact = predictImpactStraight(pos, vel, expandedPlayer);
            if (impact == null) {
                continue;
            }

            UUID id = fb.method_5667();
            FireballImpact existing = activeFireballs.get(id);
            // The first-seen time survives across ticks; a new fireball takes the current
            // wall-clock time.
            long created = existing != null ? existing.creationTime : System.currentTimeMillis();
            // The list is copied so the previous tick's record is not mutated while the new one is
            // built.
            List<class_243> pts = (existing != null && existing.trajectoryPoints != null)
                    ? new ArrayList<>(existing.trajectoryPoints)
                    : new ArrayList<>();
            // A point is added only after moving more than 0.2 blocks, since the squared distance
            // must exceed 0.04.
            if (pts.isEmpty() || pts.get(pts.size() - 1).method_1025(pos) > 0.04) {
                pts.add(pos);
            }

            updated.put(id, new FireballImpact(id, impact.point, impact.etaMs, created, pts, true, true));
        }

        // Fireballs absent from this tick's hits drop out here.
        activeFireballs.clear();
        activeFireballs.putAll(updated);
    }

    /**
     * Uses the same straight-line model as BlazeDodger.predictThreat: distance to entry divided by
     * speed gives ticks, at 50 ms each.
     */
    private static ImpactResult predictImpactStraight(class_243 start, class_243 velocity, class_238 expandedPlayer) {
        double speed = velocity.method_1033();
        if (speed < EPS) {
            return null;
        }

        class_243 dir = velocity.method_1029();
        class_243 end = start.method_1019(dir.method_1021(speed * MAX_TICKS_AHEAD));

        class_243 hit = segmentAabbIntersection(start, end, expandedPlayer);
        if (hit == null) {
            return null;
        }

        double distance = hit.method_1022(start);
        double ticks = distance / speed;
        double etaMs = ticks * 50.0;
        return new ImpactResult(hit, etaMs);
    }

    /**
     * Slab test with an EPS of 1e-6 for axes the segment barely moves along. It returns the entry
     * point at fraction tMin, or null when the fractions cross or the entry falls outside [0,1].
     */
    private static class_243 segmentAabbIntersection(class_243 start, class_243 end, class_238 box) {
        double tMin = 0.0;
        double tMax = 1.0;
        double dx = end.field_1352 - start.field_1352;
        double dy = end.field_1351 - start.field_1351;
        double dz = end.field_1350 - start.field_1350;

        // A segment that does not move along x hits only if its start already lies within the
        // box's x span.
        if (Math.abs(dx) < EPS) {
            if (start.field_1352 < box.field_1323 || start.field_1352 > box.field_1320) {
                return null;
            }
        } else {
            double inv = 1.0 / dx;
            double t1 = (box.field_1323 - start.field_1352) * inv;
            double t2 = (box.field_1320 - start.field_1352) * inv;
            if (t1 > t2) {
                double tmp = t1;
                t1 = t2;
                t2 = tmp;
            }
            tMin = Math.max(tMin, t1);
            tMax = Math.min(tMax, t2);
            if (tMin > tMax) {
                return null;
            }
        }

        if (Math.abs(dy) < EPS) {
            if (start.field_1351 < box.field_1322 || start.field_1351 > box.field_1325) {
                return null;
            }
        } else {
            double inv = 1.0 / dy;
            double t1 = (box.field_1322 - start.field_1351) * inv;
            double t2 = (box.field_1325 - start.field_1351) * inv;
            if (t1 > t2) {
                double tmp = t1;
                t1 = t2;
                t2 = tmp;
            }
            tMin = Math.max(tMin, t1);
            tMax = Math.min(tMax, t2);
            if (tMin > tMax) {
                return null;
            }
        }

        if (Math.abs(dz) < EPS) {
            if (start.field_1350 < box.field_1321 || start.field_1350 > box.field_1324) {
                return null;
            }
        } else {
            double inv = 1.0 / dz;
            double t1 = (box.field_1321 - start.field_1350) * inv;
            double t2 = (box.field_1324 - start.field_1350) * inv;
            if (t1 > t2) {
                double tmp = t1;
                t1 = t2;
                t2 = tmp;
            }
            tMin = Math.max(tMin, t1);
            tMax = Math.min(tMax, t2);
            if (tMin > tMax) {
                return null;
            }
        }

        if (tMin < 0.0 || tMin > 1.0) {
            return null;
        }

        return new class_243(
                start.field_1352 + dx * tMin,
                start.field_1351 + dy * tMin,
                start.field_1350 + dz * tMin);
    }

    /**
     * Copies, so callers can iterate while the next tick rebuilds the map.
     */
    public static List<FireballImpact> getActiveImpacts() {
        return new ArrayList<>(activeFireballs.values());
    }

    public static Set<UUID> getAggressiveBlazes() {
        return new HashSet<>(aggressiveBlazes);
    }
}
