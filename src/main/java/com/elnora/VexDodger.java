package com.elnora;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3610;

@Environment(EnvType.CLIENT)
public class VexDodger {
    /**
     * Upper bound on the lateral distance a dodge may cover; the session cap is never larger than
     * this.
     */
    private static final double DODGE_DISTANCE = 1.0;   // allow up to 1.0 blocks of travel
    /**
     * Added to the player's current speed along the dodge axis, then clamped to MAX_LATERAL_SPEED.
     */
    private static final double DODGE_IMPULSE = 0.60;   // initial sideways impulse (horizontal)
    private static final double MAX_LATERAL_SPEED = 0.70; // max sideways speed allowed (horizontal)

    // Jump-dodge tuning (a bit more aggressive)
    private static final double DODGE_IMPULSE_JUMP = 0.90;
    /**
     * Equal to DODGE_IMPULSE_JUMP plus the 0.20 backward speed that the clamp still allows, so a
     * jump-dodge from rest is never clipped.
     */
    private static final double MAX_LATERAL_SPEED_JUMP = 1.10;

    // Minimum horizontal motion before the motion bonus is applied to candidates.
    private static final double MIN_MOTION = 0.05;

    // Vertical jump impulse and the extra lift added when starting a jump-dodge
    private static final double JUMP_IMPULSE = 0.42;
    /**
     * Starting a jump-dodge guarantees a vertical speed of at least 0.42 + 0.06 = 0.48.
     */
    private static final double JUMP_EXTRA = 0.06;

    // Per-dodge state (only one active dodge at a time)
    private static DodgeSession activeSession = null;

    @Environment(EnvType.CLIENT)
    private static class DodgeSession {
        final class_243 startPos;
        /**
         * Horizontal only, so the dot products against it ignore vertical travel and speed.
         */
        final class_243 axis;        // horizontal unit axis vector
        final double maxDistance; // allowed distance for this dodge (<= DODGE_DISTANCE)
        final double maxSpeed;    // per-session max lateral speed

        DodgeSession(class_243 startPos, class_243 axis, double maxDistance, double maxSpeed) {
            this.startPos = startPos;
            this.axis = axis;
            this.maxDistance = maxDistance;
            this.maxSpeed = maxSpeed;
        }
    }

    /**
     * Drops the session without touching velocity, so any lateral speed already applied is kept.
     */
    public static void clear() {
        activeSession = null;
    }

    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) return;
        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;

        // First, enforce clamp for any active dodge session.
        if (activeSession != null) {
            // Runs before a new session may be started, so a session that reached its distance
            // cap or stalled ends first.
            clampActiveDodge(player);
            // A session still running goes on to its distance cap before another may start.
            if (activeSession != null) return;
        }

        List<VexTrajectory> trajectories = VexDetection.getTrajectories();

        // Attempt a lateral dodge for the first trajectory that targets the player.
        for (VexTrajectory trajectory : trajectories) {
            if (!trajectory.targetsPlayer()) continue;

            class_243 vexPos = trajectory.getVexPosition();
            class_243 vexVel = trajectory.getVexVelocity();

            // Reference direction: vex velocity on the horizontal plane, or away from the vex if it is not moving.
            class_243 playerPos = Compat.pos(player);

            // The vertical part is dropped so a diving vex still gives a horizontal reference
            // direction.
            class_243 horizontalVexVelocity = new class_243(vexVel.field_1352, 0, vexVel.field_1350); // horizontal only
            class_243 referenceDirection;
            // The squared length is compared here: 1e-6 means a horizontal speed below 0.001
            // counts as not moving.
            if (horizontalVexVelocity.method_1027() > 1e-6) {
                horizontalVexVelocity = horizontalVexVelocity.method_1029();
                referenceDirection = horizontalVexVelocity;
            } else {
                class_243 awayFromVex = playerPos.method_1020(vexPos);
                class_243 horiz = new class_243(awayFromVex.field_1352, 0, awayFromVex.field_1350);
                if (horiz.method_1027() < 1e-6) {
                    // The player is directly above or below the vex, so there is no "away"
                    // direction; a fixed X axis is used instead.
                    horiz = new class_243(1, 0, 0);
                }
                referenceDirection = horiz.method_1029();
            }

            // Determine player's current horizontal motion
            class_243 playerMotion = player.method_18798();
            class_243 horizMotion = new class_243(playerMotion.field_1352, 0, playerMotion.field_1350);

            // Pick the best candidate offset, considering alignment with the player's motion
            class_243 offsetXZPlusY = chooseBestVexDodgeOffset(world, player, vexPos, referenceDirection, horizMotion);

            // Returning ends the loop as well: only the first trajectory that targets the player
            // is tried, even if it yields no candidate.
            if (offsetXZPlusY == null) {
                // no safe candidate found
                return;
            }

            // Project offsetXZPlusY into horizontal axis for lateral session
            class_243 offsetHoriz = new class_243(offsetXZPlusY.field_1352, 0, offsetXZPlusY.field_1350);
            double horizLen = offsetHoriz.method_1033();
            // A purely vertical offset has no axis to dodge along.
            if (horizLen < 1e-6) {
                // nothing to do (candidate is straight up or invalid)
                return;
            }

            class_243 axis = offsetHoriz.method_1029();
            // Only the horizontal distance is limited by the session; never more than
            // DODGE_DISTANCE.
            double planned = Math.min(horizLen, DODGE_DISTANCE);

            // If the candidate had significant vertical component, treat as jump-dodge (more aggressive)
            boolean isJumpDodge = offsetXZPlusY.field_1351 > 0.5; // raised candidates are treated as jumps
            double sessionMaxSpeed = isJumpDodge ? MAX_LATERAL_SPEED_JUMP : MAX_LATERAL_SPEED;

            // Start a dodge session (clamps will apply per tick).
            activeSession = new DodgeSession(Compat.pos(player), axis, planned, sessionMaxSpeed);

            // Apply initial lateral impulse (more if jumping)
            class_243 v = player.method_18798();
            double comp = v.method_1026(axis);
            double initialImpulse = isJumpDodge ? DODGE_IMPULSE_JUMP : DODGE_IMPULSE;
            // Example: speed 0.2 along the axis plus 0.60 gives 0.8, clamped to 0.70, so only 0.50
            // is added. Starting at -0.3 gives 0.30.
            double compNew = class_3532.method_15350(comp + initialImpulse, -sessionMaxSpeed, sessionMaxSpeed);
            class_243 vNew = v.method_1019(axis.method_1021(compNew - comp));

            // If jump mode: jump when possible, otherwise give a small upward boost while rising
            if (isJumpDodge) {
                boolean canJump = player.method_24828() && !player.method_5799() && !player.method_5771();
                if (canJump) {
                    player.method_6043();
                    double targetY = Math.max(player.method_18798().field_1351, JUMP_IMPULSE + JUMP_EXTRA);
                    vNew = new class_243(vNew.field_1352, Math.max(vNew.field_1351, targetY), vNew.field_1350);
                } else {
                    // airborne and rising: add a little lift, capped at the jump impulse
                    if (vNew.field_1351 > 0) {
                        // An upward speed already above 0.42 is kept as it is, not lowered.
                        vNew = new class_243(vNew.field_1352, Math.max(vNew.field_1351, Math.min(vNew.field_1351 + 0.02, JUMP_IMPULSE)), vNew.field_1350);
                    }
                }
            }

            player.method_18800(vNew.field_1352, vNew.field_1351, vNew.field_1350);
            return;
        }
    }

    /**** Dodge Candidate selection ****/

    // Takes the player's current horizontal velocity and prefers candidates
    // that align with the player's current motion.
    private static class_243 chooseBestVexDodgeOffset(class_1937 world, class_1657 player, class_243 vexPos, class_243 vexMovementDirection, class_243 playerMotionHoriz) {
        final double MOTION_WEIGHT = 0.2;

        // Try horizontal-only candidates first (accounting motion), then vertical fallback.
        class_243 playerPos = Compat.pos(player);

        // Horizontal ring sampling (prefer candidates aligned with player motion)
        double bestScoreSame = -Double.MAX_VALUE;
        class_243 bestOffsetSame = null;

        // Tried in this order; a smaller radius is used only if every sample at the larger one is
        // rejected.
        double[] radii = new double[] { DODGE_DISTANCE, 0.9, 0.8 }; // radii to try

        class_243 up = new class_243(0, 1, 0);
        class_243 right = up.method_1036(vexMovementDirection).method_1029();
        class_243 forward = right.method_1036(up).method_1029();

        // 16 samples means steps of 22.5 degrees.
        int samples = 16; // angular samples
        for (double r : radii) {
            for (int i = 0; i < samples; i++) {
                double theta = 2 * Math.PI * i / samples;
                class_243 dir = forward.method_1021(Math.cos(theta)).method_1019(right.method_1021(Math.sin(theta)));
                if (dir.method_1027() < 1e-6) continue;
                dir = dir.method_1029();

                // candidate position relative to current player pos
                class_243 candidate = playerPos.method_1019(dir.method_1021(r));

                // test safety
                if (!isSafeTarget(world, player, candidate)) continue;

                double distanceFromVex = Math.sqrt(
                        (candidate.field_1352 - vexPos.field_1352) * (candidate.field_1352 - vexPos.field_1352) +
                                (candidate.field_1350 - vexPos.field_1350) * (candidate.field_1350 - vexPos.field_1350)
                );
                double currentDistFromVex = Math.sqrt(
                        (playerPos.field_1352 - vexPos.field_1352) * (playerPos.field_1352 - vexPos.field_1352) +
                                (playerPos.field_1350 - vexPos.field_1350) * (playerPos.field_1350 - vexPos.field_1350)
                );
                // Only horizontal distance counts; a candidate must move the player strictly
                // farther from the vex in that plane.
                if (distanceFromVex <= currentDistFromVex) {
                    // candidate does not improve distance from vex
                    continue;
                }

                // alignment with player motion: prefer candidates in the direction the player is already moving
                double motionBonus = 0.0;
                // The squared length is compared with 0.05 squared = 0.0025, so this avoids a
                // sqrt. Slower motion gives no bonus.
                if (playerMotionHoriz.method_1027() > (MIN_MOTION * MIN_MOTION)) {
                    class_243 m = playerMotionHoriz.method_1029();
                    double align = m.method_1026(dir); // positive => motion in that direction
                    // dir and m both have length 1, so the bonus lies in [-0.2, 0.2], small next
                    // to distance changes of a block.
                    motionBonus = MOTION_WEIGHT * align;
                }

                double score = distanceFromVex + motionBonus;
                if (score > bestScoreSame) {
                    bestScoreSame = score;
                    bestOffsetSame = new class_243(dir.field_1352 * r, 0, dir.field_1350 * r);
                }
            }
            // Stops at the first radius that produced any candidate, even if a smaller radius
            // would score higher.
            if (bestOffsetSame != null) break; // prefer same-height optimized candidate
        }

        if (bestOffsetSame != null) return bestOffsetSame;

        // Vertical candidates: scored the same way, but raised by one block.
        double bestScoreUp = -Double.MAX_VALUE;
        class_243 bestOffsetUp = null;
        for (double r : radii) {
            for (int i = 0; i < samples; i++) {
                double theta = 2 * Math.PI * i / samples;
                class_243 dir = forward.method_1021(Math.cos(theta)).method_1019(right.method_1021(Math.sin(theta)));
                if (dir.method_1027() < 1e-6) continue;
                dir = dir.method_1029();

                class_243 candidate = playerPos.method_1019(dir.method_1021(r)).method_1031(0, 1, 0);
                if (!isSafeTarget(world, player, candidate)) continue;

                double distanceFromVex = Math.sqrt(
                        (candidate.field_1352 - vexPos.field_1352) * (candidate.field_1352 - vexPos.field_1352) +
                                (candidate.field_1350 - vexPos.field_1350) * (candidate.field_1350 - vexPos.field_1350)
                );
                double currentDistFromVex = Math.sqrt(
                        (playerPos.field_1352 - vexPos.field_1352) * (playerPos.field_1352 - vexPos.field_1352) +
                                (playerPos.field_1350 - vexPos.field_1350) * (playerPos.field_1350 - vexPos.field_1350)
                );
                if (distanceFromVex <= currentDistFromVex) continue;

                double motionBonus = 0.0;
                if (playerMotionHoriz.method_1027() > (MIN_MOTION * MIN_MOTION)) {
                    class_243 m = playerMotionHoriz.method_1029();
                    double align = m.method_1026(dir);
                    motionBonus = MOTION_WEIGHT * align;
                }
                double score = distanceFromVex + motionBonus;
                if (score > bestScoreUp) {
                    bestScoreUp = score;
                    bestOffsetUp = new class_243(dir.field_1352 * r, 1, dir.field_1350 * r);
                }
            }
            if (bestOffsetUp != null) break;
        }

        // Null tells the caller that no candidate passed isSafeTarget at either height.
        return bestOffsetUp; // may be null if nothing safe
    }

    // Check if we can move to `target` without colliding, without stepping into lava,
    // and without walking off large ledges (> 4 blocks).
    private static boolean isSafeTarget(class_1937 world, class_1657 player, class_243 target) {
        // Player's current box and desired translation delta
        class_238 playerBox = player.method_5829();
        // The same delta moves the box for the end check, the path sweep and the footprint check,
        // so all three test one spot.
        class_243 delta = target.method_1020(Compat.pos(player));
        class_238 shifted = playerBox.method_997(delta);

        // Basic collision check: the shifted box must be free of collisions
        if (!world.method_8587(player, shifted)) {
            return false;
        }

        // Check the path from current box to shifted box for collisions using small steps
        if (!isPathClear(world, player, playerBox, delta)) {
            return false;
        }

        // Check final footprint: no lava under the shifted footprint and ensure a landing within 4 blocks
        if (!isFootprintSafe(world, shifted)) {
            return false;
        }

        return true;
    }

    // Sweep along movement from startBox to shiftedBox to make sure no intermediate position collides
    private static boolean isPathClear(class_1937 world, class_1657 player, class_238 startBox, class_243 delta) {
        final double STEP = 0.2;
        double len = delta.method_1033();
        if (len < 1e-6) return true;

        // Example: a length of 1.0 gives 5 steps of 0.2; 0.9 gives 5 steps of 0.18. The last step
        // lands exactly on the target box.
        int steps = Math.max(1, (int) Math.ceil(len / STEP));
        class_243 step = delta.method_1021(1.0 / steps);

        class_238 box = startBox;
        for (int i = 1; i <= steps; ++i) {
            box = box.method_997(step);
            // intermediate box must be free of collisions
            if (!world.method_8587(player, box)) {
                return false;
            }
        }
        return true;
    }

    // Checks the columns under the footprint for lava and verifies there is a solid landing within 4 blocks
    private static boolean isFootprintSafe(class_1937 world, class_238 shifted) {
        final double EPS = 1e-6;
        // EPS keeps a box edge lying exactly on a block boundary from pulling in the neighbouring
        // column. Example: a max of 5.0 floors to 4, not 5.
        int minX = class_3532.method_15357(shifted.field_1323 + EPS);
        int maxX = class_3532.method_15357(shifted.field_1320 - EPS);
        int minZ = class_3532.method_15357(shifted.field_1321 + EPS);
        int maxZ = class_3532.method_15357(shifted.field_1324 - EPS);
        int feetY = class_3532.method_15357(shifted.field_1322 + EPS);

        class_2338.class_2339 pos = new class_2338.class_2339();

        // check each column under feet
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                boolean groundFound = false;
                // check blocks from feetY down up to 4 blocks
                for (int i = 0; i <= 4; i++) {
                    pos.method_10103(x, feetY - i, z);
                    class_3610 fs = world.method_8316(pos);
                    // Lava is checked before ground in each block, so lava above the first ground
                    // block rejects the target, while anything below that block is never examined.
                    if (fs.method_15767(class_3486.field_15518)) {
                        return false; // lava under footprint
                    }
                    if (!world.method_8320(pos).method_26220(world, pos).method_1110()) {
                        // found solid within allowed fall distance
                        groundFound = true;
                        break;
                    }
                }
                if (!groundFound) {
                    // no ground within 4 blocks -> unsafe
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * traveledAxis is signed: moving against the axis never ends the session by distance; it ends
     * once the player no longer moves along the axis, or through clear().
     */
    private static void clampActiveDodge(class_1657 player) {
        if (activeSession == null) return;
        class_243 axis = activeSession.axis;
        class_243 traveled = Compat.pos(player).method_1020(activeSession.startPos);
        double traveledAxis = traveled.method_1026(axis);

        if (traveledAxis >= activeSession.maxDistance) {
            // zero out the lateral component so we stop sliding
            class_243 v = player.method_18798();
            double comp = v.method_1026(axis);
            // Removes all motion along the axis, whichever direction, and keeps vertical and
            // perpendicular motion.
            class_243 vClamped = v.method_1020(axis.method_1021(comp)); // remove the lateral component
            player.method_18800(vClamped.field_1352, vClamped.field_1351, vClamped.field_1350);
            activeSession = null;
            return;
        }

        // Also clamp lateral speed to the session maximum
        class_243 v = player.method_18798();
        double comp = v.method_1026(axis);
        // A dodge that no longer moves the player along its axis, blocked or pushed back, ends
        // here, so another may start.
        if (comp <= 0) {
            activeSession = null;
            return;
        }
        // The limit applies in both directions along the axis.
        if (Math.abs(comp) > activeSession.maxSpeed) {
            double compNew = class_3532.method_15350(comp, -activeSession.maxSpeed, activeSession.maxSpeed);
            class_243 vNew = v.method_1019(axis.method_1021(compNew - comp));
            player.method_18800(vNew.field_1352, vNew.field_1351, vNew.field_1350);
        }
    }
}
