/*
 * Moves the client player out of predicted fireball blast zones by adding an impulse each tick to
 * the player's velocity along a chosen horizontal dodge axis. tick is the entry point. It takes
 * the list of FireballImpact predictions and acts only when the player is within 2.01 blocks
 * horizontally of one. It picks the most urgent impact and chooses an axis: sideways to the
 * fireball's last trajectory segment when that is known, otherwise away from the impact point. It
 * then validates a one-step target, possibly one block higher for a jump, through a chain of
 * fallbacks that ends in a grid search and an emergency escape. The validation helpers move the
 * player's box to the target and test it for the fire blocks, collisions, the swept path and the
 * ground underneath. Dodge state persists across ticks in static fields, and clear() resets it.
 */
package com.elnora;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3610;

/**
 * Every field, method and nested type here is static, so the class holds a single dodge state
 * shared by all callers.
 */
@Environment(EnvType.CLIENT)
public class GhastDodger {
    /**
     * Length in blocks of one dodge step; a session ends once the player has moved this far along
     * its axis.
     */
    private static final double STEP_DISTANCE = 1.0;
    /**
     * Added to the velocity component along the axis every pushing tick, before clamping.
     */
    private static final double STEP_IMPULSE = 0.55;
    /**
     * Bound on the axis component after the impulse; for example 0.4 + 0.55 = 0.95 is clamped to
     * 0.75.
     */
    private static final double STEP_MAX_SPEED = 0.75;
    /**
     * Horizontal speed below which the current motion is ignored when scoring and adjusting axes;
     * it is compared squared (0.0025) to avoid a square root.
     */
    private static final double MIN_MOTION = 0.05;
    /**
     * The dodge step in progress, or null when none is. It is replaced rather than edited whenever
     * the axis, the start point or the jump flag changes.
     */
    private static GhastSession session;
    /**
     * Incremented on ticks where no usable target is found and reset to 0 whenever a push is
     * applied.
     */
    private static int consecutiveFailedMoves = 0;
    private static final int MAX_CONSECUTIVE_FAILURES = 3;
    /**
     * Set when the emergency escape supplies the step; reset only by clear().
     */
    private static boolean emergencyMode = false;
    /**
     * An axis kept across ticks so the dodge does not reverse. It is released after six reuses,
     * when a tick ends more than 0.3 blocks farther from the impact, or when the player leaves
     * danger.
     */
    private static class_243 lockedDirection = null;
    /**
     * Number of ticks the locked direction has been reused since it was set.
     */
    private static int sameDodgeCount = 0;
    /**
     * Wall-clock time in ms when a jump was last applied. It is set only when the jump velocity is
     * actually written, not when a raised target is chosen.
     */
    private static long lastJumpTime = 0L;
    private static final long JUMP_COOLDOWN_MS = 500L;

    /**
     * Every box test in this class treats these two block states as fire.
     */
    private static boolean isFireBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10036) || state.method_27852(class_2246.field_22089);
    }

    /**
     * Scans every block cell the box overlaps and returns true at the first fire cell. Scan order
     * does not change the result.
     */
    private static boolean containsFireAtPosition(class_1937 world, class_238 playerBox) {
        // EPS shrinks the box so that a face lying exactly on a block boundary does not pull in
        // the next cell; for example maxX 5.0 gives floor(4.999999) = 4, not 5.
        double EPS = 1.0E-6;
        int minX = class_3532.method_15357(playerBox.field_1323 + EPS);
        int maxX = class_3532.method_15357(playerBox.field_1320 - EPS);
        int minY = class_3532.method_15357(playerBox.field_1322 + EPS);
        int maxY = class_3532.method_15357(playerBox.field_1325 - EPS);
        int minZ = class_3532.method_15357(playerBox.field_1321 + EPS);
        int maxZ = class_3532.method_15357(playerBox.field_1324 - EPS);
        // A single position object is reset through method_10103 for every cell instead of a new
        // one being built per lookup.
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int z = minZ; z <= maxZ; z++) {
            for (int x = minX; x <= maxX; x++) {
                for (int y = minY; y <= maxY; y++) {
                    pos.method_10103(x, y, z);
                    if (isFireBlock(world.method_8320(pos))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * One dodge step: its horizontal axis, its start position, the progress made along the axis
     * and its length. It also records whether the step should include a jump and whether that jump
     * has been applied. Only traveled and hasJumped change after construction.
     */
    @Environment(EnvType.CLIENT)
    private static class GhastSession {
        final class_243 axisXZ;
        final class_243 startPos;
        /**
         * Largest projection, seen so far, of the displacement from startPos onto axisXZ. It never
         * decreases, so drifting backwards does not undo progress.
         */
        double traveled;
        final double maxStepDistance;
        final boolean needsJump;
        /**
         * Ensures the upward velocity is applied at most once per session.
         */
        boolean hasJumped;

        /**
         * Default step of STEP_DISTANCE with no jump. Using this constructor therefore drops any
         * longer or shorter step length carried by the previous session.
         */
        GhastSession(class_243 axisXZ, class_243 startPos) {
            this(axisXZ, startPos, STEP_DISTANCE, false);
        }

        GhastSession(class_243 axisXZ, class_243 startPos, double maxStepDistance) {
            this(axisXZ, startPos, maxStepDistance, false);
        }

        GhastSession(class_243 axisXZ, class_243 startPos, double maxStepDistance, boolean needsJump) {
            this.axisXZ = axisXZ;
            this.startPos = startPos;
            this.maxStepDistance = maxStepDistance;
            this.traveled = 0.0;
            this.needsJump = needsJump;
            this.hasJumped = false;
        }
    }

    /**
     * Resets every piece of dodge state. lastJumpTime returns to 0, so the next tick passes the
     * 500 ms cooldown at once.
     */
    public static void clear() {
        session = null;
        consecutiveFailedMoves = 0;
        emergencyMode = false;
        lockedDirection = null;
        sameDodgeCount = 0;
        lastJumpTime = 0L;
    }

    /**
     * Runs once per client tick with the current impact predictions. On each path it either
     * returns without touching velocity or writes one adjusted velocity to the player.
     */
    public static void tick(class_310 client, List<FireballImpact> impacts) {
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        class_1657 player = client.field_1724;
        class_1937 world = client.field_1687;
        // With null or empty impacts only the session is dropped; lockedDirection, sameDodgeCount
        // and the jump cooldown keep their values.
        if (impacts == null || impacts.isEmpty()) {
            session = null;
            return;
        }
        // Only the X and Z parts of pPos enter the danger distances, so an impact far above or
        // below the player still counts.
        class_243 pPos = Compat.pos(player);
        boolean inDanger = false;
        for (FireballImpact fi : impacts) {
            double dx = pPos.field_1352 - fi.impactPoint.field_1352;
            double dz = pPos.field_1350 - fi.impactPoint.field_1350;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // The negated test also skips a NaN distance. A dist of exactly 2.01 is outside
            // danger.
            if (!(dist < 2.01)) continue;
            inDanger = true;
            break;
        }
        // Out of danger, the step and the lock are both cleared, so the next threat starts with
        // fresh scoring.
        if (!inDanger) {
            session = null;
            lockedDirection = null;
            sameDodgeCount = 0;
            return;
        }
        // Pick the threatening impact that lands soonest (or is closest when no ETA is known)
        FireballImpact target = null;
        double bestKey = Double.MAX_VALUE;
        for (FireballImpact fi : impacts) {
            double key;
            double dx = pPos.field_1352 - fi.impactPoint.field_1352;
            double dz = pPos.field_1350 - fi.impactPoint.field_1350;
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (!(dist < 2.01)) continue;
            // The key is the ETA in ms when known and the distance in blocks otherwise, so the two
            // units compete directly. For example an impact with an ETA of 1 ms beats one with no
            // ETA at 1.5 blocks.
            if (fi.etaMs != null) {
                key = fi.etaMs.doubleValue();
            } else {
                key = dist;
            }
            if (!(key < bestKey)) continue;
            bestKey = key;
            target = fi;
        }
        // Reached when no impact has a key strictly below Double.MAX_VALUE, for example an ETA
        // that is NaN or infinite.
        if (target == null) {
            session = null;
            return;
        }
        class_243 center = target.impactPoint;
        double dx = pPos.field_1352 - center.field_1352;
        double dz = pPos.field_1350 - center.field_1350;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // traj is null when the impact has fewer than two trajectory points or when its last
        // segment is almost vertical.
        class_243 traj = GhastDodger.getFireballDirectionXZ(target);
        // Only the horizontal part of the current velocity is used to score motion.
        class_243 v = player.method_18798();
        class_243 vXZ = new class_243(v.field_1352, 0.0, v.field_1350);
        class_243 chosenAxis = null;
        // A locked axis skips all scoring. Counting from the tick that set it, the lock is reused
        // on six ticks; on the sixth, sameDodgeCount reaches 6, so the lock is cleared but still
        // used for that tick.
        if (lockedDirection != null) {
            chosenAxis = lockedDirection;
            sameDodgeCount++;
            if (sameDodgeCount > 5) {
                lockedDirection = null;
                sameDodgeCount = 0;
            }
        } else if (traj != null && traj.method_1027() > 1.0E-6) {
            // Prefer dodging sideways, perpendicular to the fireball's flight path
            class_243 up = new class_243(0.0, 1.0, 0.0);
            // left and right are the two horizontal unit vectors perpendicular to traj, and they
            // point in opposite directions.
            class_243 left = up.method_1036(traj).method_1029();
            class_243 right = traj.method_1036(up).method_1029();
            double bestScore = -Double.MAX_VALUE;
            class_243[] candidates = new class_243[]{left, right};
            for (class_243 axis : candidates) {
                // Each candidate is one STEP_DISTANCE step along the axis. It must pass the full
                // target check against every impact, not just the chosen one.
                class_243 candPos = pPos.method_1019(axis.method_1021(STEP_DISTANCE));
                if (!GhastDodger.isSafeTarget(world, player, candPos, impacts)) continue;
                double ndx = candPos.field_1352 - center.field_1352;
                double ndz = candPos.field_1350 - center.field_1350;
                double newDist = Math.sqrt(ndx * ndx + ndz * ndz);
                double distanceGain = newDist - dist;
                double motionBonus = 0.0;
                // Only a horizontal speed above MIN_MOTION per tick counts. Slower motion adds
                // no bonus.
                if (vXZ.method_1027() > MIN_MOTION * MIN_MOTION) {
                    motionBonus = 0.05 * vXZ.method_1029().method_1026(axis);
                }
                double score = distanceGain + motionBonus;
                // A strict comparison, so on equal scores the earlier candidate, left, is kept.
                if (!(score > bestScore)) continue;
                bestScore = score;
                chosenAxis = axis;
            }
            // Both pure side steps failed, so four blends of side and away are tried: 75/25 and
            // 50/50 mixes of each side with the direction away from the impact.
            if (chosenAxis == null) {
                class_243 away = new class_243(dx, 0.0, dz);
                // When the player stands exactly over the impact in X and Z there is no away
                // direction, and the blends are skipped.
                if (away.method_1027() > 1.0E-6) {
                    away = away.method_1029();
                    class_243[] blendAngles = new class_243[]{left.method_1021(0.75).method_1019(away.method_1021(0.25)).method_1029(), right.method_1021(0.75).method_1019(away.method_1021(0.25)).method_1029(), left.method_1021(0.5).method_1019(away.method_1021(0.5)).method_1029(), right.method_1021(0.5).method_1019(away.method_1021(0.5)).method_1029()};
                    for (class_243 angle : blendAngles) {
                        class_243 candPos = pPos.method_1019(angle.method_1021(STEP_DISTANCE));
                        if (!GhastDodger.isSafeTarget(world, player, candPos, impacts)) continue;
                        double ndx = candPos.field_1352 - center.field_1352;
                        double ndz = candPos.field_1350 - center.field_1350;
                        double newDist = Math.sqrt(ndx * ndx + ndz * ndz);
                        double parallelness = Math.abs(angle.method_1026(traj));
                        // The bonus is 2 for a direction perpendicular to the flight line and
                        // falls towards 0 as it lines up with it. For example, a direction 30° off
                        // the line gives parallelness cos 30° ≈ 0.866 and a bonus of about 0.27.
                        double perpendicularBonus = (1.0 - parallelness) * 2.0;
                        double score = newDist - dist + perpendicularBonus;
                        if (!(score > bestScore)) continue;
                        bestScore = score;
                        chosenAxis = angle;
                    }
                }
            }
        }
        // Last-choice axis straight away from the impact. It is not safety-checked here; the step
        // target below is.
        if (chosenAxis == null) {
            class_243 away = new class_243(dx, 0.0, dz);
            // At the exact impact point in X and Z the axis defaults to +X.
            if (away.method_1027() < 1.0E-6) {
                away = new class_243(1.0, 0.0, 0.0);
            } else {
                away = away.method_1029();
            }
            if (traj != null && traj.method_1027() > 1.0E-6) {
                double parallelness = Math.abs(away.method_1026(traj));
                // Above 0.7 the away direction lies within about 45.6° of the flight line, so it
                // is turned 60° to head more across it.
                if (parallelness > 0.7) {
                    away = GhastDodger.rotateYaw(away, Math.toRadians(60.0));
                }
            }
            if (vXZ.method_1027() > MIN_MOTION * MIN_MOTION) {
                class_243 m = vXZ.method_1029();
                // When the current motion points substantially against the away axis (dot product
                // below −0.3), the axis is turned a further 30°.
                if (m.method_1026(away) < -0.3) {
                    away = GhastDodger.rotateYaw(away, Math.toRadians(30.0));
                }
            }
            chosenAxis = away;
        }
        // Avoid flip-flopping: keep the previous direction if the new one points the opposite way
        if (session != null && chosenAxis != null && lockedDirection == null) {
            // This check runs only while no lock is active. A negative dot product means the new
            // axis is more than 90° from the current step's axis, so the old axis is locked and
            // kept.
            double dotProd = session.axisXZ.method_1026(chosenAxis);
            if (dotProd < 0.0) {
                lockedDirection = session.axisXZ;
                sameDodgeCount = 0;
                chosenAxis = lockedDirection;
            }
        }
        // A new session starts only when none exists or when the axis has turned more than about
        // 36.9° (cosine 0.8). Smaller changes keep the old session with its axis, start point and
        // progress.
        if (session == null || session.axisXZ.method_1026(chosenAxis) < 0.8) {
            session = new GhastSession(chosenAxis, pPos);
        }
        long currentTime = System.currentTimeMillis();
        // A raised target is considered only 500 ms or more after the last applied jump.
        boolean canJump = currentTime - lastJumpTime >= JUMP_COOLDOWN_MS;
        class_243 candidate = null;
        boolean shouldJump = false;
        if (canJump) {
            // The first choice is the straight step raised one block. When it is accepted, the
            // session is rebuilt from pPos with needsJump set, so its progress starts again from
            // zero.
            class_243 candidateY1 = pPos.method_1019(session.axisXZ.method_1021(session.maxStepDistance)).method_1031(0.0, 1.0, 0.0);
            if (GhastDodger.isSafeTargetAtHeight(world, player, candidateY1, impacts)) {
                candidate = candidateY1;
                shouldJump = true;
                session = new GhastSession(session.axisXZ, pPos, session.maxStepDistance, true);
            } else {
                // The flat step on the same axis, used when the raised one fails.
                candidate = pPos.method_1019(session.axisXZ.method_1021(session.maxStepDistance));
                if (!GhastDodger.isSafeTarget(world, player, candidate, impacts)) {
                    candidate = null;
                } else {
                    shouldJump = false;
                }
            }
        } else {
            // During the jump cooldown only the flat step is tested.
            candidate = pPos.method_1019(session.axisXZ.method_1021(session.maxStepDistance));
            if (!GhastDodger.isSafeTarget(world, player, candidate, impacts)) {
                candidate = null;
            }
            shouldJump = false;
        }
        if (candidate == null) {
            // When the straight step fails, the axis is turned 15° either way, and the raised pair
            // is tried before the flat pair.
            class_243 left = GhastDodger.rotateYaw(session.axisXZ, Math.toRadians(15.0));
            class_243 right = GhastDodger.rotateYaw(session.axisXZ, -Math.toRadians(15.0));
            if (canJump) {
                class_243 candLY1 = pPos.method_1019(left.method_1021(session.maxStepDistance)).method_1031(0.0, 1.0, 0.0);
                class_243 candRY1 = pPos.method_1019(right.method_1021(session.maxStepDistance)).method_1031(0.0, 1.0, 0.0);
                boolean okLY1 = GhastDodger.isSafeTargetAtHeight(world, player, candLY1, impacts);
                boolean okRY1 = GhastDodger.isSafeTargetAtHeight(world, player, candRY1, impacts);
                // Left is chosen only when it lands strictly farther from the centre by squared
                // distance; on a tie, right wins if it is valid.
                if (okLY1 && (!okRY1 || candLY1.method_1025(center) > candRY1.method_1025(center))) {
                    candidate = candLY1;
                    shouldJump = true;
                    // Jump variants keep the session's step length; the flat variants below use
                    // the two-argument constructor and so return to STEP_DISTANCE.
                    session = new GhastSession(left, pPos, session.maxStepDistance, true);
                } else if (okRY1) {
                    candidate = candRY1;
                    shouldJump = true;
                    session = new GhastSession(right, pPos, session.maxStepDistance, true);
                }
            }
            if (candidate == null) {
                class_243 candL = pPos.method_1019(left.method_1021(session.maxStepDistance));
                class_243 candR = pPos.method_1019(right.method_1021(session.maxStepDistance));
                boolean okL = GhastDodger.isSafeTarget(world, player, candL, impacts);
                boolean okR = GhastDodger.isSafeTarget(world, player, candR, impacts);
                if (okL && (!okR || candL.method_1025(center) > candR.method_1025(center))) {
                    candidate = candL;
                    shouldJump = false;
                    session = new GhastSession(left, pPos);
                } else if (okR) {
                    candidate = candR;
                    shouldJump = false;
                    session = new GhastSession(right, pPos);
                }
            }
            if (candidate == null) {
                // Six wider turns, ±30°, ±45° and ±60°, around the current session axis. For each,
                // both the raised and the flat version are scored.
                class_243[] angles = new class_243[]{GhastDodger.rotateYaw(session.axisXZ, Math.toRadians(30.0)), GhastDodger.rotateYaw(session.axisXZ, -Math.toRadians(30.0)), GhastDodger.rotateYaw(session.axisXZ, Math.toRadians(45.0)), GhastDodger.rotateYaw(session.axisXZ, -Math.toRadians(45.0)), GhastDodger.rotateYaw(session.axisXZ, Math.toRadians(60.0)), GhastDodger.rotateYaw(session.axisXZ, -Math.toRadians(60.0))};
                class_243 bestAngleCandidate = null;
                double bestAngleScore = -Double.MAX_VALUE;
                boolean bestRequiresJump = false;
                class_243 bestAngle = null;
                for (class_243 angle : angles) {
                    double score;
                    class_243 cand;
                    double candDist;
                    class_243 candY1 = pPos.method_1019(angle.method_1021(session.maxStepDistance)).method_1031(0.0, 1.0, 0.0);
                    if (GhastDodger.isSafeTargetAtHeight(world, player, candY1, impacts)) {
                        candDist = candY1.method_1025(center);
                        // Raised positions are strongly preferred
                        score = candDist + 100.0;
                        // A raised spot scores its squared distance plus 100, so it beats a flat
                        // spot unless the flat one is more than 100 farther in squared distance;
                        // for example a raised 4 scores 104 and beats a flat 9.
                        if (score > bestAngleScore) {
                            bestAngleScore = score;
                            bestAngleCandidate = candY1;
                            bestAngle = angle;
                            bestRequiresJump = true;
                        }
                    }
                    // The flat spot at the same angle is still tested and replaces the best only
                    // with a strictly higher score.
                    if (!GhastDodger.isSafeTarget(world, player, cand = pPos.method_1019(angle.method_1021(session.maxStepDistance)), impacts)) continue;
                    candDist = cand.method_1025(center);
                    score = candDist;
                    if (!(score > bestAngleScore)) continue;
                    bestAngleScore = score;
                    bestAngleCandidate = cand;
                    bestAngle = angle;
                    bestRequiresJump = false;
                }
                if (bestAngleCandidate != null) {
                    candidate = bestAngleCandidate;
                    // The session takes the winning angle, keeps the current step length and
                    // records whether the winner is raised.
                    session = new GhastSession(bestAngle, pPos, session.maxStepDistance, bestRequiresJump);
                } else {
                    // When no nearby step is safe, a grid search for a distant safe spot runs. The
                    // player then takes only a single step towards that spot.
                    class_243 extendedSafePos = GhastDodger.findExtendedSafePosition(world, player, center, GhastTracker.BLAST_RADIUS, impacts);
                    if (extendedSafePos != null) {
                        class_243 toSafe = extendedSafePos.method_1020(pPos);
                        if (toSafe.method_1027() > 1.0E-6) {
                            // A spot more than half a block above the player counts as a jump
                            // target, and the step towards it is raised by one block.
                            boolean requiresJump = extendedSafePos.field_1351 > pPos.field_1351 + 0.5;
                            class_243 horizontalDirection = new class_243(toSafe.field_1352, 0.0, toSafe.field_1350).method_1029();
                            class_243 extendedCandidate = pPos.method_1019(horizontalDirection.method_1021(session.maxStepDistance));
                            if (requiresJump) {
                                extendedCandidate = extendedCandidate.method_1031(0.0, 1.0, 0.0);
                            }
                            // The step towards the distant spot is checked with the test that
                            // matches its height.
                            boolean candidateSafe = requiresJump ? GhastDodger.isSafeTargetAtHeight(world, player, extendedCandidate, impacts) : GhastDodger.isSafeTarget(world, player, extendedCandidate, impacts);
                            if (candidateSafe) {
                                candidate = extendedCandidate;
                                session = new GhastSession(horizontalDirection, pPos, session.maxStepDistance, requiresJump);
                            }
                        }
                        if (candidate == null) {
                            // No safe step leads toward the spot, so nothing is pushed this tick,
                            // as when no escape is found.
                            consecutiveFailedMoves++;
                            return;
                        }
                    } else {
                        // Reached when the grid search finds nothing. The escape supplies its own
                        // step length of 2, 3 or 1.5 blocks, which becomes the session's
                        // maxStepDistance.
                        EmergencyResult emergency = GhastDodger.findEmergencyEscape(world, player, center, GhastTracker.BLAST_RADIUS, pPos);
                        if (emergency == null) {
                            consecutiveFailedMoves++;
                            return;
                        }
                        candidate = pPos.method_1019(emergency.direction.method_1021(emergency.stepDistance));
                        session = new GhastSession(emergency.direction, pPos, emergency.stepDistance);
                        // An emergency step clears the failure count and the lock, so scoring on
                        // later ticks starts afresh.
                        consecutiveFailedMoves = 0;
                        emergencyMode = true;
                        lockedDirection = null;
                        sameDodgeCount = 0;
                    }
                }
            }
        }
        // Push the velocity along the dodge axis, clamped to the maximum step speed
        class_243 axis = session.axisXZ;
        // comp is the velocity along the axis. Only that component is replaced by clamp(comp +
        // 0.55, −0.75, 0.75), while the perpendicular and vertical parts stay. For example comp
        // −0.2 becomes 0.35; comp 0.5 becomes 0.75, a gain of only 0.25; comp 0.9 becomes 0.75 and
        // is slowed down.
        double comp = v.method_1026(axis);
        double compNew = class_3532.method_15350(comp + STEP_IMPULSE, -STEP_MAX_SPEED, STEP_MAX_SPEED);
        class_243 vNew = v.method_1019(axis.method_1021(compNew - comp));
        // The jump is applied only for a session that asks for it, only while
        // player.method_24828() is true and only once per session. It replaces the vertical
        // component with 0.42 and starts the cooldown.
        if (session.needsJump && player.method_24828() && !session.hasJumped) {
            vNew = new class_243(vNew.field_1352, 0.42, vNew.field_1350);
            session.hasJumped = true;
            lastJumpTime = System.currentTimeMillis();
        }
        player.method_18800(vNew.field_1352, vNew.field_1351, vNew.field_1350);
        // Any tick that reaches the push clears the failure count.
        consecutiveFailedMoves = 0;
        // Progress is the player's displacement from the session start, projected onto the axis.
        double traveledNow = Compat.pos(player).method_1020(session.startPos).method_1026(axis);
        session.traveled = Math.max(session.traveled, traveledNow);
        double newDx = Compat.pos(player).field_1352 - center.field_1352;
        double newDz = Compat.pos(player).field_1350 - center.field_1350;
        double newDist = Math.sqrt(newDx * newDx + newDz * newDz);
        // A lock is released once the player ends a tick more than 0.3 blocks farther from the
        // impact than at the tick's start.
        if (newDist > dist + 0.3 && lockedDirection != null) {
            lockedDirection = null;
            sameDodgeCount = 0;
        }
        // Step complete: cancel the motion along the axis and start a new step
        if (session.traveled >= session.maxStepDistance) {
            // Removes the axis component from the velocity. The axis has no Y part, so vertical
            // motion is untouched; for example (0.6, y, 0.2) with axis (1, 0, 0) gives c = 0.6 and
            // a result of (0, y, 0.2).
            class_243 v2 = player.method_18798();
            double c = v2.method_1026(axis);
            player.method_18800(v2.field_1352 - axis.field_1352 * c, v2.field_1351, v2.field_1350 - axis.field_1350 * c);
            // The next step keeps the same axis and length, starts at the current position and has
            // no jump.
            session = new GhastSession(axis, Compat.pos(player), session.maxStepDistance);
        }
    }

    /**
     * Searches raised targets, one block up, for a jump escape in two passes. The first pass
     * covers 8 directions at 1, 1.5 and 2 times stepDistance and returns the best score. The
     * second pass covers 12 directions at one stepDistance and returns the first target that is
     * not more than half a block closer to the blast.
     */
    private static JumpResult tryJumpEscape(class_1937 world, class_1657 player, class_243 blastCenter, class_243 preferredAxis, class_243 currentPos, double stepDistance, List<FireballImpact> allImpacts) {
        JumpResult bestResult = null;
        double bestScore = -Double.MAX_VALUE;
        double currentDist = Math.sqrt(Math.pow(currentPos.field_1352 - blastCenter.field_1352, 2.0) + Math.pow(currentPos.field_1350 - blastCenter.field_1350, 2.0));
        for (int angleDeg = 0; angleDeg < 360; angleDeg+=45) {
            double angleRad = Math.toRadians(angleDeg);
            class_243 direction = new class_243(Math.cos(angleRad), 0.0, Math.sin(angleRad)).method_1029();
            double[] distances = new double[]{stepDistance, stepDistance * 1.5, stepDistance * 2.0};
            for (double dist : distances) {
                class_243 target = currentPos.method_1019(direction.method_1021(dist)).method_1031(0.0, 1.0, 0.0);
                if (!GhastDodger.isSafeTargetAtHeight(world, player, target, allImpacts)) continue;
                double targetDist = Math.sqrt(Math.pow(target.field_1352 - blastCenter.field_1352, 2.0) + Math.pow(target.field_1350 - blastCenter.field_1350, 2.0));
                double distanceScore = targetDist - currentDist;
                // A target beyond 2.5 blocks horizontally gets +10, so any valid one outranks
                // every target inside that radius.
                boolean outsideBlastRadius = targetDist > 2.5;
                double radiusBonus = outsideBlastRadius ? 10.0 : 0.0;
                // Shorter hops score higher; with stepDistance 1 the bonus is 1.0, 0.75 and 0.5
                // for the three distances.
                double reachabilityBonus = (3.0 - dist) * 0.5;
                double score = distanceScore + radiusBonus + reachabilityBonus;
                if (outsideBlastRadius && score > bestScore) {
                    bestScore = score;
                    bestResult = new JumpResult(direction, target);
                    continue;
                }
                // A target inside the radius is kept only when it gains more than 0.5 blocks and
                // beats the best score so far.
                if (outsideBlastRadius || !(distanceScore > 0.5) || !(score > bestScore)) continue;
                bestScore = score;
                bestResult = new JumpResult(direction, target);
            }
        }
        if (bestResult != null) {
            return bestResult;
        }
        for (int angleDeg = 0; angleDeg < 360; angleDeg+=30) {
            double angleRad = Math.toRadians(angleDeg);
            class_243 direction = new class_243(Math.cos(angleRad), 0.0, Math.sin(angleRad)).method_1029();
            class_243 target = currentPos.method_1019(direction.method_1021(stepDistance)).method_1031(0.0, 1.0, 0.0);
            if (!GhastDodger.isSafeTargetAtHeight(world, player, target, allImpacts)) continue;
            double targetDist = Math.sqrt(Math.pow(target.field_1352 - blastCenter.field_1352, 2.0) + Math.pow(target.field_1350 - blastCenter.field_1350, 2.0));
            if (!(targetDist >= currentDist - 0.5)) continue;
            return new JumpResult(direction, target);
        }
        return null;
    }

    /**
     * Same checks as isSafeTarget, except that the path is tested with isJumpPathClear and the
     * fireball distance check always runs, since it passes for a null or empty list.
     */
    private static boolean isSafeTargetAtHeight(class_1937 world, class_1657 player, class_243 target, List<FireballImpact> allImpacts) {
        if (!GhastDodger.isAwayFromAllFireballs(target, allImpacts)) {
            return false;
        }
        class_238 playerBox = player.method_5829();
        // The player's current box is moved by the offset from the player's position to the
        // target; every later check works on that shifted box.
        class_243 delta = target.method_1020(Compat.pos(player));
        class_238 shifted = playerBox.method_997(delta);
        if (GhastDodger.containsFireAtPosition(world, shifted)) {
            return false;
        }
        if (!world.method_8587(player, shifted)) {
            return false;
        }
        if (!GhastDodger.isJumpPathClear(world, player, playerBox, delta)) {
            return false;
        }
        return GhastDodger.isFootprintSafe(world, shifted);
    }

    /**
     * Tests a rise first, then a horizontal sweep at the raised height. The horizontal part is
     * tested entirely at the final height rather than along an arc. A downward delta is not tested
     * vertically, and the sweep then stays at the start height.
     */
    private static boolean isJumpPathClear(class_1937 world, class_1657 player, class_238 startBox, class_243 delta) {
        double verticalDelta = delta.field_1351;
        if (verticalDelta > 0.0) {
            class_238 upwardBox = startBox.method_989(0.0, verticalDelta, 0.0);
            if (!world.method_8587(player, upwardBox)) {
                return false;
            }
            if (GhastDodger.containsFireAtPosition(world, upwardBox)) {
                return false;
            }
        }
        double STEP = 0.25;
        double horizontalLen = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
        if (horizontalLen < 1.0E-6) {
            return true;
        }
        // Sample points are at most 0.25 apart; for example a horizontal length of 1.0 gives 4
        // steps and 1.05 gives 5.
        int steps = Math.max(1, (int)Math.ceil(horizontalLen / STEP));
        class_243 horizontalStep = new class_243(delta.field_1352 / steps, 0.0, delta.field_1350 / steps);
        class_238 box = startBox.method_989(0.0, Math.max(0.0, verticalDelta), 0.0);
        for (int i = 1; i <= steps; ++i) {
            box = box.method_997(horizontalStep);
            if (!world.method_8587(player, box)) {
                return false;
            }
            if (GhastDodger.containsFireAtPosition(world, box)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the last segment of the predicted path, flattened to X and Z and normalised. It
     * returns null when the squared horizontal length is below 1e-6, that is, when the segment is
     * shorter than 0.001 horizontally.
     */
    private static class_243 getFireballDirectionXZ(FireballImpact target) {
        if (target == null || target.trajectoryPoints == null || target.trajectoryPoints.size() < 2) {
            return null;
        }
        int n = target.trajectoryPoints.size();
        class_243 a = target.trajectoryPoints.get(n - 2);
        class_243 b = target.trajectoryPoints.get(n - 1);
        class_243 d = b.method_1020(a);
        class_243 xz = new class_243(d.field_1352, 0.0, d.field_1350);
        if (xz.method_1027() < 1.0E-6) {
            return null;
        }
        return xz.method_1029();
    }

    /**
     * Rotates in the X and Z plane, drops any Y part and renormalises. For example (1, 0, 0)
     * turned by 90° gives (0, 0, 1); positive angles turn from +X towards +Z.
     */
    private static class_243 rotateYaw(class_243 vec, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new class_243(vec.field_1352 * cos - vec.field_1350 * sin, 0.0, vec.field_1352 * sin + vec.field_1350 * cos).method_1029();
    }

    /**
     * A target must be at least 2.5 blocks horizontally from every impact. That is half a block
     * beyond the 2.01 that triggers dodging, so a chosen step always clears the danger zone with
     * margin.
     */
    private static boolean isAwayFromAllFireballs(class_243 target, List<FireballImpact> allImpacts) {
        if (allImpacts == null || allImpacts.isEmpty()) {
            return true;
        }
        for (FireballImpact impact : allImpacts) {
            double dx = target.field_1352 - impact.impactPoint.field_1352;
            double dz = target.field_1350 - impact.impactPoint.field_1350;
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (!(dist < 2.5)) continue;
            return false;
        }
        return true;
    }

    /**
     * Skips the fireball distance check entirely and tests only the world.
     */
    private static boolean isSafeTarget(class_1937 world, class_1657 player, class_243 target) {
        return GhastDodger.isSafeTarget(world, player, target, null);
    }

    private static boolean isSafeTarget(class_1937 world, class_1657 player, class_243 target, List<FireballImpact> allImpacts) {
        // A null list skips the distance check, unlike in isSafeTargetAtHeight.
        if (allImpacts != null && !GhastDodger.isAwayFromAllFireballs(target, allImpacts)) {
            return false;
        }
        class_238 playerBox = player.method_5829();
        class_243 delta = target.method_1020(Compat.pos(player));
        class_238 shifted = playerBox.method_997(delta);
        if (GhastDodger.containsFireAtPosition(world, shifted)) {
            return false;
        }
        if (!world.method_8587(player, shifted)) {
            return false;
        }
        // The sweep follows the straight 3D line to the target, so a raised target reached this
        // way needs a clear diagonal.
        if (!GhastDodger.isPathClear(world, player, playerBox, delta)) {
            return false;
        }
        return GhastDodger.isFootprintSafe(world, shifted);
    }

    /**
     * Samples the box at most 0.2 apart along delta, including the final position; for example a
     * length of 1.0 gives 5 steps and 1.01 gives 6.
     */
    private static boolean isPathClear(class_1937 world, class_1657 player, class_238 startBox, class_243 delta) {
        double STEP = 0.2;
        double len = delta.method_1033();
        if (len < 1.0E-6) {
            return true;
        }
        int steps = Math.max(1, (int)Math.ceil(len / STEP));
        class_243 step = delta.method_1021(1.0 / steps);
        class_238 box = startBox;
        for (int i = 1; i <= steps; ++i) {
            box = box.method_997(step);
            if (!world.method_8587(player, box)) {
                return false;
            }
            if (GhastDodger.containsFireAtPosition(world, box)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isFootprintSafe(class_1937 world, class_238 shifted) {
        double EPS = 1.0E-6;
        int minX = class_3532.method_15357(shifted.field_1323 + EPS);
        int maxX = class_3532.method_15357(shifted.field_1320 - EPS);
        int minZ = class_3532.method_15357(shifted.field_1321 + EPS);
        int maxZ = class_3532.method_15357(shifted.field_1324 - EPS);
        // feetY is the block cell holding the feet; for example feet at 64.0 give 64, so the
        // ground search starts at 63.
        int feetY = class_3532.method_15357(shifted.field_1322 + EPS);
        class_2338.class_2339 pos = new class_2338.class_2339();
        // Every column under the box needs solid ground within 4 blocks and no lava on the way
        for (int x = minX; x <= maxX; ++x) {
            for (int z = minZ; z <= maxZ; ++z) {
                boolean groundFound = false;
                // The scan stops at the first block with a non-empty collision shape, so lava
                // below that block is not seen. Each column needs that block within four cells of
                // the feet.
                for (int i = 1; i <= 4; ++i) {
                    pos.method_10103(x, feetY - i, z);
                    class_2680 blockState = world.method_8320(pos);
                    class_3610 fluid = world.method_8316(pos);
                    if (fluid.method_15767(class_3486.field_15518)) {
                        return false;
                    }
                    if (blockState.method_26220(world, pos).method_1110()) continue;
                    groundFound = true;
                    break;
                }
                if (groundFound) continue;
                return false;
            }
        }
        return true;
    }

    private static class_243 findExtendedSafePosition(class_1937 world, class_1657 player, class_243 blastCenter, double blastRadius, List<FireballImpact> allImpacts) {
        class_243 playerPos = Compat.pos(player);
        class_243 bestPos = null;
        double bestScore = Double.MAX_VALUE;
        // The grid covers 17 × 17 columns at four heights, so up to 1155 targets each get the full
        // check, since the player's own cell is skipped.
        int searchRadius = 8;
        int playerX = class_3532.method_15357(playerPos.field_1352);
        int playerZ = class_3532.method_15357(playerPos.field_1350);
        int[] yOffsets = new int[]{2, 1, 0, -1};
        for (int yOffset : yOffsets) {
            for (int dx = -searchRadius; dx <= searchRadius; ++dx) {
                for (int dz = -searchRadius; dz <= searchRadius; ++dz) {
                    class_243 testPos;
                    boolean safe;
                    // Candidates sit at block centres around the player's block, at the player's Y
                    // plus the offset. Positive offsets use the raised check, and the others use
                    // the flat one with its straight-line sweep.
                    if (dx == 0 && dz == 0 && yOffset == 0 || !(safe = yOffset > 0 ? GhastDodger.isSafeTargetAtHeight(world, player, testPos = new class_243((double)playerX + dx + 0.5, playerPos.field_1351 + yOffset, (double)playerZ + dz + 0.5), allImpacts) : GhastDodger.isSafeTarget(world, player, testPos = new class_243((double)playerX + dx + 0.5, playerPos.field_1351 + yOffset, (double)playerZ + dz + 0.5), allImpacts))) continue;
                    double distToBlast = testPos.method_1022(blastCenter);
                    // The blast distance here is 3D and must exceed blastRadius by more than half
                    // a block.
                    if (!(distToBlast > blastRadius + 0.5)) continue;
                    double distToPlayer = testPos.method_1022(playerPos);
                    // Lower score is better: higher positions are favoured, lower ones penalised
                    double heightBonus = 0.0;
                    if (yOffset == 2) {
                        heightBonus = -20.0;
                    } else if (yOffset == 1) {
                        heightBonus = -15.0;
                    } else if (yOffset < 0) {
                        heightBonus = 10.0;
                    }
                    // Lower is better. For example, 3 blocks from the player and 5 from the blast
                    // gives 3 + 0.5 − 20 = −16.5 at +2, 3.5 at 0 and 13.5 at −1.
                    double score = distToPlayer + distToBlast * 0.1 + heightBonus;
                    if (!(score < bestScore)) continue;
                    bestScore = score;
                    bestPos = testPos;
                }
            }
        }
        return bestPos;
    }

    /**
     * Tries three tiers in order. First, horizontally away from the center at 2 then 3 blocks, with
     * path and ground checks. Next, 8 directions at 2 blocks that only need to increase the
     * distance. Last, 12 directions at 1.5 blocks that must gain more than 0.5.
     */
    private static EmergencyResult findEmergencyEscape(class_1937 world, class_1657 player, class_243 blastCenter, double blastRadius, class_243 playerPos) {
        class_243 testPos;
        double currentDist;
        class_243 direction;
        double radians;
        int angle;
        class_243 toPlayer = playerPos.method_1020(blastCenter);
        // Flattened to X and Z before normalising; the steps of tier one keep the player's height.
        class_243 away = new class_243(toPlayer.field_1352, 0.0, toPlayer.field_1350).method_1029();
        for (int distance = 2; distance <= 3; ++distance) {
            testPos = playerPos.method_1019(away.method_1021(distance));
            if (!GhastDodger.isEmergencySafeTarget(world, player, testPos, blastCenter, blastRadius)) continue;
            return new EmergencyResult(away, distance);
        }
        for (angle = 0; angle < 360; angle+=45) {
            radians = Math.toRadians(angle);
            direction = new class_243(Math.cos(radians), 0.0, Math.sin(radians));
            testPos = playerPos.method_1019(direction.method_1021(2.0));
            // Tiers two and three measure the blast distance in 3D, while tier one relies on the
            // target check.
            currentDist = playerPos.method_1022(blastCenter);
            double newDist = testPos.method_1022(blastCenter);
            if (!(newDist > currentDist) || !GhastDodger.isMinimallySafeTarget(world, player, testPos)) continue;
            return new EmergencyResult(direction, 2.0);
        }
        for (angle = 0; angle < 360; angle+=30) {
            radians = Math.toRadians(angle);
            direction = new class_243(Math.cos(radians), 0.0, Math.sin(radians));
            testPos = playerPos.method_1019(direction.method_1021(1.5));
            if (!GhastDodger.isLastResortSafeTarget(world, player, testPos, blastCenter, blastRadius)) continue;
            return new EmergencyResult(direction, 1.5);
        }
        return null;
    }

    /**
     * Ground is searched from the feet cell itself (i = 0) down four cells. No fireball distance
     * check is made.
     */
    private static boolean isEmergencySafeTarget(class_1937 world, class_1657 player, class_243 target, class_243 blastCenter, double blastRadius) {
        class_238 shifted;
        class_243 delta;
        class_238 playerBox = player.method_5829();
        if (GhastDodger.containsFireAtPosition(world, shifted = playerBox.method_997(delta = target.method_1020(Compat.pos(player))))) {
            return false;
        }
        if (!world.method_8587(player, shifted)) {
            return false;
        }
        if (!GhastDodger.isPathClear(world, player, playerBox, delta)) {
            return false;
        }
        int minX = class_3532.method_15357(shifted.field_1323 + 1.0E-6);
        int maxX = class_3532.method_15357(shifted.field_1320 - 1.0E-6);
        int minZ = class_3532.method_15357(shifted.field_1321 + 1.0E-6);
        int maxZ = class_3532.method_15357(shifted.field_1324 - 1.0E-6);
        int feetY = class_3532.method_15357(shifted.field_1322 + 1.0E-6);
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = minX; x <= maxX; ++x) {
            for (int z = minZ; z <= maxZ; ++z) {
                boolean groundFound = false;
                for (int i = 0; i <= 4; ++i) {
                    pos.method_10103(x, feetY - i, z);
                    class_3610 fluid = world.method_8316(pos);
                    if (fluid.method_15767(class_3486.field_15518)) {
                        return false;
                    }
                    if (world.method_8320(pos).method_26220(world, pos).method_1110()) continue;
                    groundFound = true;
                    break;
                }
                if (groundFound) continue;
                return false;
            }
        }
        return true;
    }

    /**
     * Same world checks as isEmergencySafeTarget, but without the path sweep, so only the end
     * position must be free.
     */
    private static boolean isMinimallySafeTarget(class_1937 world, class_1657 player, class_243 target) {
        class_238 shifted;
        class_243 delta;
        class_238 playerBox = player.method_5829();
        if (GhastDodger.containsFireAtPosition(world, shifted = playerBox.method_997(delta = target.method_1020(Compat.pos(player))))) {
            return false;
        }
        if (!world.method_8587(player, shifted)) {
            return false;
        }
        int minX = class_3532.method_15357(shifted.field_1323 + 1.0E-6);
        int maxX = class_3532.method_15357(shifted.field_1320 - 1.0E-6);
        int minZ = class_3532.method_15357(shifted.field_1321 + 1.0E-6);
        int maxZ = class_3532.method_15357(shifted.field_1324 - 1.0E-6);
        int feetY = class_3532.method_15357(shifted.field_1322 + 1.0E-6);
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = minX; x <= maxX; ++x) {
            for (int z = minZ; z <= maxZ; ++z) {
                boolean groundFound = false;
                for (int i = 0; i <= 4; ++i) {
                    pos.method_10103(x, feetY - i, z);
                    class_3610 fluid = world.method_8316(pos);
                    if (fluid.method_15767(class_3486.field_15518)) {
                        return false;
                    }
                    if (world.method_8320(pos).method_26220(world, pos).method_1110()) continue;
                    groundFound = true;
                    break;
                }
                if (groundFound) continue;
                return false;
            }
        }
        return true;
    }

    /**
     * Same checks as isMinimallySafeTarget, plus a required 3D distance gain from the blast.
     */
    private static boolean isLastResortSafeTarget(class_1937 world, class_1657 player, class_243 target, class_243 blastCenter, double blastRadius) {
        class_238 shifted;
        class_243 delta;
        class_238 playerBox = player.method_5829();
        if (GhastDodger.containsFireAtPosition(world, shifted = playerBox.method_997(delta = target.method_1020(Compat.pos(player))))) {
            return false;
        }
        if (!world.method_8587(player, shifted)) {
            return false;
        }
        int minX = class_3532.method_15357(shifted.field_1323 + 1.0E-6);
        int maxX = class_3532.method_15357(shifted.field_1320 - 1.0E-6);
        int minZ = class_3532.method_15357(shifted.field_1321 + 1.0E-6);
        int maxZ = class_3532.method_15357(shifted.field_1324 - 1.0E-6);
        int feetY = class_3532.method_15357(shifted.field_1322 + 1.0E-6);
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = minX; x <= maxX; ++x) {
            for (int z = minZ; z <= maxZ; ++z) {
                boolean groundFound = false;
                for (int i = 0; i <= 4; ++i) {
                    pos.method_10103(x, feetY - i, z);
                    class_3610 fluid = world.method_8316(pos);
                    if (fluid.method_15767(class_3486.field_15518)) {
                        return false;
                    }
                    if (world.method_8320(pos).method_26220(world, pos).method_1110()) continue;
                    groundFound = true;
                    break;
                }
                if (groundFound) continue;
                return false;
            }
        }
        double currentDist = Compat.pos(player).method_1022(blastCenter);
        double newDist = target.method_1022(blastCenter);
        // The target must be more than half a block farther from the blast; for example, from 2.0
        // the target needs more than 2.5.
        return newDist > currentDist + 0.5;
    }

}
