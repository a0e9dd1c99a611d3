package com.elnora;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1571;
import net.minecraft.class_1657;
import net.minecraft.class_1674;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Tracks aggressive ghasts and predicts where their fireballs will land.
 */
@Environment(EnvType.CLIENT)
public class GhastTracker {

    /**
     * UUIDs of ghasts judged to be aiming at the player. Each tick prunes the set first, then adds
     * to it, so an entry stays only while its ghast keeps qualifying or stays alive and in range.
     */
    private static final Set<UUID> aggressiveGhasts = new HashSet<>();
    /**
     * The search box reaches 64 blocks on each axis, so its corners lie further out than 64. The
     * pruning step's 4096.0 is 64 squared and cuts tracking back to a 64-block sphere.
     */
    private static final double DETECTION_RANGE = 64.0;

    // Base physics settings
    private static final double GRAVITY = 0.0; // Fireballs have no gravity (straight-line travel)
    /**
     * Velocity is scaled by this once per tick, so after the full 60 ticks it is 0.99^60 ≈ 0.547
     * of its starting value.
     */
    private static final double DRAG = 0.99; // air resistance / drag
    // Simulation settings
    private static final int MAX_TICKS_AHEAD = 60; // Max simulation ticks (3 seconds)
    /**
     * This gives dt = 0.25 ticks and 60 * 4 = 240 steps in predictImpactWithAABB.
     */
    private static final int SUBSTEPS_PER_TICK = 4; // 0.25 tick resolution for fine-grained intersection
    public static final double BLAST_RADIUS = 2.0; // explosion radius for fireballs

    // Active fireball impact points (projectile id -> impact data)
    private static final Map<UUID, FireballImpact> activeFireballs = new HashMap<>();
    /**
     * A segment component below this counts as parallel to that slab, which avoids dividing by a
     * value near zero.
     */
    private static final double EPS = 1.0E-6;

    /**
     * Shared ghast tracker that detects aggressive ghasts and predicts fireball impact locations for a dodge/danger overlay.
     */
    public static void tick(class_310 client) {
        // With no world or player, it returns without clearing anything, so earlier state survives
        // until the world comes back.
        if (client.field_1687 == null || client.field_1724 == null) return;

        // With both features off, all state is dropped so no stale impacts or dodge state remain
        // when they are turned back on.
        if (!DodgerClient.CONFIG.ghastDodgeEnabled && !DodgerClient.CONFIG.ghastDebugEnabled) {
            aggressiveGhasts.clear();
            activeFireballs.clear();
            GhastDodger.clear();
            return;
        }
        // When this condition on field_1761 fails, state is cleared just as if the features were
        // off.
        if (client.field_1761 == null || client.field_1761.method_2920() == null
                || !client.field_1761.method_2920().method_8388()) {
            aggressiveGhasts.clear();
            activeFireballs.clear();
            GhastDodger.clear();
            return;
        }

        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;

        // 1. Ghast detection
        List<class_1571> allGhasts = world.method_8390(class_1571.class,
                player.method_5829().method_1014(DETECTION_RANGE),
                class_1309::method_5805
        );

        // Logs only on world ticks that are multiples of 300.
        if (world.method_8510() % 300 == 0 && !allGhasts.isEmpty()) {
            DodgerClient.LOGGER.debug("Found {} ghasts in range", allGhasts.size());
        }

        // Each stored UUID costs another box query. An entry is removed if its ghast is not found
        // in the box, fails method_5805, or is more than 64 blocks away (4096 squared).
        aggressiveGhasts.removeIf(uuid -> {
            List<class_1571> found = world.method_8390(class_1571.class,
                    player.method_5829().method_1014(DETECTION_RANGE),
                    e -> e.method_5667().equals(uuid));
            if (!found.isEmpty()) {
                class_1571 g = found.iterator().next();
                return !g.method_5805() || g.method_5858(player) > DETECTION_RANGE * DETECTION_RANGE;
            }
            return true;
        });

        world.method_8390(class_1571.class,
                player.method_5829().method_1014(DETECTION_RANGE),
                class_1309::method_5805
        ).forEach(g -> {
            if (isTargetingPlayer(g, player)) {
                aggressiveGhasts.add(g.method_5667());
            }
        });

        // 2. Fireball detection + tick-by-tick simulation
        if (DodgerClient.CONFIG.ghastDebugEnabled || DodgerClient.CONFIG.ghastDodgeEnabled) {
            detectFireballs(client);
        }
        if (DodgerClient.CONFIG.ghastDodgeEnabled) {
            GhastDodger.tick(client, getActiveImpacts());
        }
    }

    /**
     * Any one of three tests counts. The last uses 256.0, which is 16 blocks squared.
     */
    private static boolean isTargetingPlayer(class_1571 ghast, class_1657 player) {
        class_1309 target = ghast.method_5968();
        if (target != null && target.equals(player)) {
            return true;
        }
        if (ghast.method_6510() && ghast.method_6057(player)) {
            return true;
        }
        return ghast.method_6057(player) && ghast.method_5858(player) <= 256.0;
    }

    /* Detects ghast fireballs and predicts their impact (player or ground); new fireballs start as placeholders. */
    private static void detectFireballs(class_310 client) {
        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;

        List<class_1674> fireballs = world.method_8390(class_1674.class,
                player.method_5829().method_1014(DETECTION_RANGE),
                f -> {
                    if (!f.method_5805()) return false;
                    if (!(f.method_24921() instanceof class_1571)) return false;
                    // method_1027 is compared against a squared value, so only fireballs faster
                    // than about 0.316 blocks per tick pass.
                    boolean hasVelocity = f.method_18798().method_1027() > 0.1;
                    // A squared distance of 9 means at least 3 blocks from the ghast, so fireballs
                    // still at their launch point are skipped.
                    boolean farFromOwner = f.method_24921() == null || f.method_5858(f.method_24921()) > 9.0;
                    return hasVelocity && farFromOwner;
                });

        // Entries for fireballs no longer seen carry over until isExpired. Seen fireballs
        // overwrite them below.
        Map<UUID, FireballImpact> newMap = new HashMap<>();
        // Keep only non-expired previous entries
        for (FireballImpact fi : activeFireballs.values()) {
            if (!fi.isExpired()) {
                newMap.put(fi.fireballUuid, fi);
            }
        }

        for (class_1674 fireball : fireballs) {
            UUID id = fireball.method_5667();
            FireballImpact existing = activeFireballs.get(id);

            // Fireball already seen: recompute its impact and extend its trajectory
            if (existing != null && existing.trajectoryPoints != null && !existing.trajectoryPoints.isEmpty()) {
                class_243 pos = Compat.pos(fireball);
                class_243 vel = fireball.method_18798();

                // Pick whichever impact (player or ground) comes first
                ImpactResult groundImpact = predictGroundImpact(pos, vel, world);
                class_238 playerBox = player.method_5829().method_1014(0.2); // small expansion
                ImpactResult playerImpact = predictImpactWithAABB(pos, vel, playerBox);

                ImpactResult impact = null;
                boolean targetsPlayer = false;
                // On a tie, the player hit wins because of the <=.
                if (playerImpact != null && (groundImpact == null || playerImpact.etaMs <= groundImpact.etaMs)) {
                    impact = playerImpact;
                    targetsPlayer = true;
                } else if (groundImpact != null) {
                    impact = groundImpact;
                    targetsPlayer = false;
                }

                // If nothing is hit within 60 ticks, the current position is stored with a null
                // ETA, but the entry is still marked ready.
                class_243 impactPos = impact != null ? impact.point : pos;
                Double etaMs = impact != null ? impact.etaMs : null;

                // The first-sighting time is kept so that the 300 ms delay in getActiveImpacts
                // counts from when the fireball first appeared.
                long created = existing != null ? existing.creationTime : System.currentTimeMillis();
                // Copy points list to avoid mutating shared list
                List<class_243> points;
                if (existing != null && existing.trajectoryPoints != null) {
                    // A fresh copy leaves the previous FireballImpact's list unchanged.
                    points = new ArrayList<>(existing.trajectoryPoints);
                } else {
                    points = new ArrayList<>();
                }
                // Append current position if it's new (to show movement)
                if (points.isEmpty() || points.get(points.size() - 1).method_1025(pos) > 0.05) {
                    points.add(pos);
                }

                FireballImpact updated = new FireballImpact(
                        id,
                        impactPos,
                        etaMs,
                        created,
                        points,
                        targetsPlayer,
                        true
                );
                newMap.put(id, updated);
                continue;
            }

            // New fireball: store a placeholder that is not ready yet
            class_243 pos = Compat.pos(fireball);
            // Initialize trajectory with initial position
            List<class_243> initialPoints = new ArrayList<>();
            initialPoints.add(pos);

            // isReady false keeps it out of getActiveImpacts until the next tick replaces it.
            FireballImpact placeholder = new FireballImpact(
                id,
                pos,
                null,
                System.currentTimeMillis(),
                initialPoints,
                false,
                false
            );
            newMap.put(id, placeholder);
        }

        // The map is refilled in place because the field is final and shared with later calls.
        activeFireballs.clear();
        activeFireballs.putAll(newMap);
    }

    /* ---------------------- Prediction implementations ---------------------- */
    /* Simulates fireball trajectory with drag to find block or ground (y=0) impact ETA and point. */
    private static ImpactResult predictGroundImpact(class_243 startPos, class_243 startVel, class_1937 world) {
        class_243 pos = startPos;
        class_243 vel = startVel;

        // Step simulation (1 iteration = 1 tick)
        for (int tick = 0; tick < MAX_TICKS_AHEAD; tick++) {
            class_243 nextPos = pos.method_1019(vel); // pos + vel * 1 tick

            // A block with a collision shape at the next position is hit first, with the ETA
            // counted as for the y=0 crossing below.
            class_2338 blockPos = class_2338.method_49637(nextPos.field_1352, nextPos.field_1351, nextPos.field_1350);
            if (!world.method_8320(blockPos).method_26220(world, blockPos).method_1110()) {
                return new ImpactResult(nextPos, tick * 50.0);
            }

            // If we crossed y=0 between pos and nextPos, interpolate
            if (nextPos.field_1351 <= 0.0) {
                double y0 = pos.field_1351;
                double y1 = nextPos.field_1351;
                // This is the fraction of this tick's step at which y reaches 0. For example, y0 =
                // 2 and y1 = -2 give t = 0.5.
                double t = (0.0 - y0) / (y1 - y0);

                double impactX = pos.field_1352 + (nextPos.field_1352 - pos.field_1352) * t;
                double impactZ = pos.field_1350 + (nextPos.field_1350 - pos.field_1350) * t;

                class_243 groundImpact = new class_243(impactX, 0.0, impactZ);
                // The count is whole ticks before the crossing at 50 ms each, without t. A
                // crossing during the first step gives 0 ms.
                double etaMs = tick * 50.0; // convert ticks to ms

                return new ImpactResult(groundImpact, etaMs);
            }

            // Apply drag for next iteration
            pos = nextPos;
            vel = vel.method_1021(DRAG);
        }

        return null;
    }

    /* Internal helper simulation to find an AABB intersection using a substep/interpolate approach. */
    private static ImpactResult predictImpactWithAABB(class_243 startPos, class_243 startVel, class_238 targetBox) {
        // Quick check: maybe we're already inside
        if (targetBox.method_1006(startPos)) {
            // A start point already inside the box is a hit with ETA 0.
            return new ImpactResult(startPos, 0.0);
        }

        class_243 pos = startPos;
        class_243 vel = startVel;
        double dt = 1.0 / SUBSTEPS_PER_TICK;
        int maxSteps = MAX_TICKS_AHEAD * SUBSTEPS_PER_TICK;

        for (int i = 0; i < maxSteps; i++) {
            class_243 prevPos = pos;

            // advance with small substeps
            pos = pos.method_1019(vel.method_1021(dt));

            // apply gravity & drag (scaled per substep)
            vel = vel.method_1031(0.0, -GRAVITY, 0.0);
            // 0.99^0.25 ≈ 0.99749, so four substeps apply the same 0.99 per tick that
            // predictGroundImpact uses.
            double dragPow = Math.pow(DRAG, dt);
            vel = vel.method_1021(dragPow);

            // check if segment from prevPos to pos intersects the targetBox (slab method)
            class_243 hit = segmentAabbIntersection(prevPos, pos, targetBox);
            if (hit != null) {
                // compute eta: (i+1) substeps*dt => ticks = (i+1)*dt, ms = ticks * 50
                double tTicks = (i + 1) * dt;
                double etaMs = tTicks * 50.0;
                return new ImpactResult(hit, etaMs);
            }
        }

        return null;
    }

    /* Returns the intersection point of a segment and an axis-aligned box, or null if no intersection. */
    private static class_243 segmentAabbIntersection(class_243 start, class_243 end, class_238 box) {
        // [tMin, tMax] is the part of the segment (t from 0 to 1) still inside every slab checked
        // so far. Each axis can only narrow it.
        double tMin = 0.0;
        double tMax = 1.0;

        double dx = end.field_1352 - start.field_1352;
        double dy = end.field_1351 - start.field_1351;
        double dz = end.field_1350 - start.field_1350;

        // X slab
        if (Math.abs(dx) < EPS) {
            if (start.field_1352 < box.field_1323 || start.field_1352 > box.field_1320) return null;
        } else {
            double inv = 1.0 / dx;
            double t1 = (box.field_1323 - start.field_1352) * inv;
            double t2 = (box.field_1320 - start.field_1352) * inv;
            if (t1 > t2) { double tmp = t1; t1 = t2; t2 = tmp; }
            tMin = Math.max(tMin, t1);
            tMax = Math.min(tMax, t2);
            if (tMin > tMax) return null;
        }

        // Y slab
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

        // Z slab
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

        // tMin is the entry point. A start inside the box leaves it at 0, so the start itself is
        // returned.
        if (tMin < 0.0 || tMin > 1.0) return null;

        return new class_243(start.field_1352 + dx * tMin, start.field_1351 + dy * tMin, start.field_1350 + dz * tMin);
    }

    // Get active fireball impacts for renderer
    public static List<FireballImpact> getActiveImpacts() {
        long currentTime = System.currentTimeMillis();
        // Placeholders and entries younger than 300 ms are left out.
        return activeFireballs.values().stream()
            .filter(fi -> fi.isReady && (currentTime - fi.creationTime) >= 300) // Only return ready impacts after 300ms
            .collect(Collectors.toList());
    }


    public static Set<UUID> getAggressiveGhasts() {
        // The returned copy can be changed freely without touching the tracked set.
        return new HashSet<>(aggressiveGhasts);
    }
}
