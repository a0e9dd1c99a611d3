/*
 * Each client tick, gathers moving fireballs owned by class_1545 entities within 64 blocks of the
 * player. It projects each one's straight path 60 ticks ahead against the player's box, widened by
 * fireball radius and padding, and takes the one that reaches it soonest as the primary threat. It
 * then tries sideways spots perpendicular to that threat's horizontal heading, lengthening the
 * step when both sides are blocked. It adds an impulse to the player's horizontal velocity toward
 * the accepted spot. lastDebug keeps the last applied push for getDebug and is set to null when no
 * fireball threatens.
 */
package com.elnora;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1545;
import net.minecraft.class_1677;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
public class BlazeDodger {

    // ------------------- Tunable Constants -------------------
    private static final double FIREBALL_RADIUS = 0.20;
    private static final double PLAYER_SAFE_PADDING = 0.05;
    /**
     * Look-ahead in ticks; at 50 ms per tick, as etaMs assumes, 60 ticks is 3 seconds of
     * straight-line travel.
     */
    private static final int MAX_PATH_TICKS = 60;

    /**
     * The first sideways attempt is 1.0 block; when neither side is safe it grows 1.0, 1.5, 2.0,
     * 2.5, 3.0, and stops once attempt plus planned distance would pass 3.0.
     */
    private static final double BASE_DODGE = 1.00;
    private static final double DODGE_INCREMENT = 0.5;
    private static final double MAX_TOTAL_DODGE = 3.00;
    /**
     * Counts accepted steps only; blocked attempts undo their increment with step--.
     */
    private static final int MAX_DODGE_STEPS = 4;

    /**
     * IMPULSE, scaled by plan size, is added to the velocity component along the dodge axis, and
     * the result is clamped to plus or minus MAX_LATERAL_SPEED.
     */
    private static final double IMPULSE = 0.85;
    private static final double MAX_LATERAL_SPEED = 1.20;

    /**
     * Minimum cosine between the player's current horizontal motion and a side for that side to
     * count as the preferred direction.
     */
    private static final double MOVE_BIAS_THRESHOLD = 0.05;

    private static BlazeDodgerDebug lastDebug = null;
    /**
     * Called by BlazeTracker when blaze features are off, so no stale push remains readable.
     */
    public static void clear() { lastDebug = null; }

    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) return;
        if (!DodgerClient.CONFIG.blazeDodgeEnabled) return;

        var world = client.field_1687;
        var player = client.field_1724;

        // Speed squared must exceed 0.05, about 0.22 blocks per tick, which drops nearly stopped
        // fireballs before any prediction.
        var fireballs = world.method_8390(
                class_1677.class,
                player.method_5829().method_1014(64),
                fireball -> fireball.method_5805() &&
                        fireball.method_18798().method_1027() > 0.05 &&
                        fireball.method_24921() instanceof class_1545
        );
        if (fireballs.isEmpty()) {
            lastDebug = null;
            return;
        }

        List<Threat> threats = new ArrayList<>();
        class_238 playerBox = expandPlayerBox(player.method_5829());

        for (class_1677 fb : fireballs) {
            class_243 pos = Compat.pos(fb);
            class_243 vel = fb.method_18798();
            // A zero velocity has no direction to normalize, so such fireballs are skipped.
            if (vel.method_1027() < 1e-6) continue;
            Threat t = predictThreat(pos, vel, playerBox);
            if (t != null) threats.add(t);
        }

        if (threats.isEmpty()) {
            lastDebug = null;
            return;
        }

        // Soonest impact first; only this threat's heading sets the dodge axes, though safety
        // checks consider every fireball.
        threats.sort(Comparator.comparingDouble(th -> th.etaMs));
        Threat primary = threats.get(0);

        class_243 horizDir = primary.direction.method_1029();
        class_243 up = new class_243(0, 1, 0);
        // Cross products with straight up give the two horizontal perpendiculars: for horizDir
        // (1,0,0), right is (0,0,-1) and left is (0,0,1).
        class_243 right = up.method_1036(horizDir).method_1029();
        class_243 left = horizDir.method_1036(up).method_1029();

        // All candidate spots are measured from the player's position at the start of this tick.
        class_243 startPos = Compat.pos(player);

        double totalPlanned = 0.0;
        class_243 chosenAxis = null;

        class_243 cumulativeOffset = class_243.field_1353;
        double attemptDistance = BASE_DODGE;

        class_243 vel = player.method_18798();
        class_243 horizVel = new class_243(vel.field_1352, 0, vel.field_1350);
        double horizSpeed = horizVel.method_1033();
        // Cosine between current horizontal motion and each side, or 0 when nearly still; left and
        // right are opposite, so the two values are negatives of each other.
        double leftPref = (horizSpeed > 1e-6) ? horizVel.method_1029().method_1026(left) : 0.0;
        double rightPref = (horizSpeed > 1e-6) ? horizVel.method_1029().method_1026(right) : 0.0;
        double playerHeight = playerBox.field_1325 - playerBox.field_1322;

        for (int step = 0; step < MAX_DODGE_STEPS && totalPlanned < MAX_TOTAL_DODGE; step++) {
            // Each candidate is one more step of attemptDistance beyond the offset accepted so
            // far.
            class_243 candLeft = startPos.method_1019(cumulativeOffset).method_1019(left.method_1021(attemptDistance));
            class_243 candRight = startPos.method_1019(cumulativeOffset).method_1019(right.method_1021(attemptDistance));

            boolean leftSafe = isPositionSafe(candLeft, fireballs, playerHeight);
            boolean rightSafe = isPositionSafe(candRight, fireballs, playerHeight);

            class_243 chosenStep = null;
            // With both sides safe, the side the player already moves toward wins. For example,
            // motion at cosine 0.8 to the left gives leftPref 0.8 and rightPref -0.8, so left is
            // chosen.
            if (leftSafe && rightSafe) {
                boolean leftBiased = leftPref > MOVE_BIAS_THRESHOLD && rightPref < MOVE_BIAS_THRESHOLD;
                boolean rightBiased = rightPref > MOVE_BIAS_THRESHOLD && leftPref < MOVE_BIAS_THRESHOLD;
                if (leftBiased) chosenStep = left.method_1021(attemptDistance);
                else if (rightBiased) chosenStep = right.method_1021(attemptDistance);
                else if (leftPref > MOVE_BIAS_THRESHOLD && rightPref > MOVE_BIAS_THRESHOLD && Math.abs(leftPref - rightPref) > MOVE_BIAS_THRESHOLD) {
                    chosenStep = (leftPref > rightPref ? left : right).method_1021(attemptDistance);
                }
                // With no clear lean, the side farther in total from all fireball paths wins, and
                // ties go left.
                if (chosenStep == null) {
                    double lc = clearanceScore(candLeft, fireballs);
                    double rc = clearanceScore(candRight, fireballs);
                    chosenStep = (lc >= rc) ? left.method_1021(attemptDistance) : right.method_1021(attemptDistance);
                }
            } else if (leftSafe) {
                chosenStep = left.method_1021(attemptDistance);
            } else if (rightSafe) {
                chosenStep = right.method_1021(attemptDistance);
            } else {
                // Both sides are blocked: widen the same step and retry without consuming it. From
                // zero planned, this tries 1.5, 2.0, 2.5 and 3.0, then gives up at 3.5.
                attemptDistance += DODGE_INCREMENT;
                if (attemptDistance + totalPlanned > MAX_TOTAL_DODGE) break;
                step--;
                continue;
            }

            cumulativeOffset = cumulativeOffset.method_1019(chosenStep);
            // totalPlanned is the length of the net offset, not the sum of step lengths.
            totalPlanned = cumulativeOffset.method_1033();
            chosenAxis = cumulativeOffset.method_1029();

            // The combined position is the candidate just judged safe, so this check ends the loop
            // on the first accepted step.
            if (isPositionSafe(startPos.method_1019(cumulativeOffset), fireballs, playerHeight)) break;
        }

        // With no accepted step there is no push, and lastDebug keeps whatever it held before.
        if (chosenAxis == null || totalPlanned < 1e-4) return;

        // Scale is the plan length over 1.0, clamped to [0.6, 1.5]; a 2.0-block plan gives 1.5, so
        // 0.85 × 1.5 = 1.275 is added.
        double scale = class_3532.method_15350(totalPlanned / BASE_DODGE, 0.6, 1.5);
        class_243 axis = chosenAxis;
        class_243 v = player.method_18798();
        // Horizontal velocity along the unit axis; vertical motion is ignored.
        double comp = v.field_1352 * axis.field_1352 + v.field_1350 * axis.field_1350;
        // With comp 0.1 and scale 1.0, compNew is 0.95, so 0.85 is added. With comp 1.0, 1.85
        // clamps to 1.2, so only 0.2 is added.
        double compNew = class_3532.method_15350(comp + (IMPULSE * scale), -MAX_LATERAL_SPEED, MAX_LATERAL_SPEED);
        class_243 add = axis.method_1021(compNew - comp);

        // Only x and z change; vertical velocity is kept as is.
        class_243 vNew = new class_243(v.field_1352 + add.field_1352, v.field_1351, v.field_1350 + add.field_1350);
        player.method_18800(vNew.field_1352, vNew.field_1351, vNew.field_1350);

        lastDebug = new BlazeDodgerDebug(axis, totalPlanned, compNew);
    }

    @Environment(EnvType.CLIENT)
    private static class Threat {
        final class_243 direction;
        final double etaMs;
        final class_243 impactPoint;
        Threat(class_243 dir, double eta, class_243 hit) {
            // The vertical part is dropped so the dodge axes stay horizontal; the result is not
            // renormalized here.
            this.direction = new class_243(dir.field_1352, 0, dir.field_1350);
            this.etaMs = eta;
            this.impactPoint = hit;
        }
    }

    /**
     * Widens x and z by radius plus padding on each side and leaves the height alone, so a
     * 0.6-wide box becomes 1.1 wide.
     */
    private static class_238 expandPlayerBox(class_238 original) {
        return new class_238(
                original.field_1323 - FIREBALL_RADIUS - PLAYER_SAFE_PADDING,
                original.field_1322,
                original.field_1321 - FIREBALL_RADIUS - PLAYER_SAFE_PADDING,
                original.field_1320 + FIREBALL_RADIUS + PLAYER_SAFE_PADDING,
                original.field_1325,
                original.field_1324 + FIREBALL_RADIUS + PLAYER_SAFE_PADDING
        );
    }

    /**
     * Assumes constant velocity: the segment runs from the fireball to where it would be after 60
     * ticks. A hit 10 blocks away at speed 1 per tick is 10 ticks, or 500 ms.
     */
    private static Threat predictThreat(class_243 start, class_243 velocity, class_238 playerBoxExpanded) {
        double speed = velocity.method_1033();
        if (speed < 1e-6) return null;
        class_243 dir = velocity.method_1029();
        class_243 end = start.method_1019(dir.method_1021(speed * MAX_PATH_TICKS));
        class_243 hit = segmentAabbIntersection(start, end, playerBoxExpanded);
        if (hit == null) return null;
        double distance = hit.method_1022(start);
        double ticks = distance / speed;
        double etaMs = ticks * 50.0;
        return new Threat(dir, etaMs, hit);
    }

    /**
     * Projects the spot onto each fireball's path line and fails when the closest path point
     * within the 60-tick reach is horizontally within 0.55 blocks. Height difference is not
     * compared, so a path passing overhead still counts.
     */
    private static boolean isPositionSafe(class_243 pos, List<class_1677> fireballs, double playerHeight) {
        double playerHalfWidth = 0.3;
        for (class_1677 fb : fireballs) {
            class_243 fbPos = Compat.pos(fb);
            class_243 vel = fb.method_18798();
            if (vel.method_1027() < 1e-6) continue;
            class_243 dir = vel.method_1029();
            class_243 rel = pos.method_1020(fbPos);
            double t = rel.method_1026(dir);
            // The closest point lies behind the fireball, which has already passed.
            if (t < 0) continue;
            if (t > vel.method_1033() * MAX_PATH_TICKS) continue;
            class_243 closest = fbPos.method_1019(dir.method_1021(t));
            double dx = pos.field_1352 - closest.field_1352;
            double dz = pos.field_1350 - closest.field_1350;
            double horizDist2 = dx * dx + dz * dz;
            double minAllow = FIREBALL_RADIUS + playerHalfWidth + PLAYER_SAFE_PADDING;
            if (horizDist2 <= (minAllow * minAllow)) return false;
        }
        return true;
    }

    /**
     * Sums horizontal distances from the spot to each fireball's path, with the projection clamped
     * to the 60-tick segment instead of skipped; a larger score means farther from all paths.
     */
    private static double clearanceScore(class_243 pos, List<class_1677> fireballs) {
        double score = 0.0;
        for (class_1677 fb : fireballs) {
            class_243 fbPos = Compat.pos(fb);
            class_243 vel = fb.method_18798();
            if (vel.method_1027() < 1e-6) continue;
            class_243 dir = vel.method_1029();
            class_243 rel = pos.method_1020(fbPos);
            double t = rel.method_1026(dir);
            t = class_3532.method_15350(t, 0, vel.method_1033() * MAX_PATH_TICKS);
            class_243 closest = fbPos.method_1019(dir.method_1021(t));
            double dx = pos.field_1352 - closest.field_1352;
            double dz = pos.field_1350 - closest.field_1350;
            double dist = Math.sqrt(dx * dx + dz * dz);
            score += dist;
        }
        return score;
    }

    // Slab test: first point where the segment enters the box, or null if it misses.
    private static class_243 segmentAabbIntersection(class_243 start, class_243 end, class_238 box) {
        // tMin and tMax are fractions of the segment, with 0 at start and 1 at end; each axis can
        // only narrow them.
        double tMin = 0.0, tMax = 1.0;
        double dx = end.field_1352 - start.field_1352;
        double dy = end.field_1351 - start.field_1351;
        double dz = end.field_1350 - start.field_1350;

        if (!slabIntersect(start.field_1352, dx, box.field_1323, box.field_1320, tMin, tMax)) return null;
        double[] xRange = slabValues(start.field_1352, dx, box.field_1323, box.field_1320, tMin, tMax);
        tMin = xRange[0]; tMax = xRange[1];
        if (tMin > tMax) return null;

        if (!slabIntersect(start.field_1351, dy, box.field_1322, box.field_1325, tMin, tMax)) return null;
        double[] yRange = slabValues(start.field_1351, dy, box.field_1322, box.field_1325, tMin, tMax);
        tMin = yRange[0]; tMax = yRange[1];
        if (tMin > tMax) return null;

        if (!slabIntersect(start.field_1350, dz, box.field_1321, box.field_1324, tMin, tMax)) return null;
        double[] zRange = slabValues(start.field_1350, dz, box.field_1321, box.field_1324, tMin, tMax);
        tMin = zRange[0]; tMax = zRange[1];
        if (tMin > tMax) return null;

        // When the start is already inside the box, tMin stays 0 and the start point itself is
        // returned.
        if (tMin < 0.0 || tMin > 1.0) return null;
        return new class_243(start.field_1352 + dx * tMin, start.field_1351 + dy * tMin, start.field_1350 + dz * tMin);
    }

    /**
     * Only decides the case where the segment does not move along this axis: then the origin must
     * lie inside the slab. Moving axes are handled in slabValues.
     */
    private static boolean slabIntersect(double origin, double delta, double min, double max, double tMin, double tMax) {
        if (Math.abs(delta) < 1e-9) return !(origin < min || origin > max);
        return true;
    }

    /**
     * Entry and exit fractions for one slab, swapped when delta is negative, then intersected with
     * the running range. For origin 0, delta 10 and slab [2,4], the result is 0.2 to 0.4.
     */
    private static double[] slabValues(double origin, double delta, double min, double max, double tMin, double tMax) {
        if (Math.abs(delta) < 1e-9) return new double[]{tMin, tMax};
        double inv = 1.0 / delta;
        double t1 = (min - origin) * inv;
        double t2 = (max - origin) * inv;
        if (t1 > t2) { double tmp = t1; t1 = t2; t2 = tmp; }
        tMin = Math.max(tMin, t1); tMax = Math.min(tMax, t2);
        return new double[]{tMin, tMax};
    }

    public static BlazeDodgerDebug getDebug() {
        return lastDebug;
    }
}
