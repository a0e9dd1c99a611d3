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
 * Pushes the player away from the nearest predicted potion splash along a
 * locked horizontal axis, one step of up to `maxStepDistance` blocks at a time.
 *
 * Each tick the velocity component along the axis is raised by a fixed impulse
 * and clamped, so the slide keeps a single direction without runaway speed.
 */
@Environment(EnvType.CLIENT)
public class WitchDodger {
    // Tunables
    private static final double STEP_DISTANCE       = 1.0;   // blocks we try to travel per dodge session
    /**
     * With STEP_MAX_SPEED 0.75 the first tick from rest gives 0.55 along the axis. A second tick
     * gives 1.10, which is clamped to 0.75.
     */
    private static final double STEP_IMPULSE        = 0.55;  // added to the axis velocity component each tick (then clamped)
    private static final double STEP_MAX_SPEED      = 0.75;  // safety clamp for XZ speed while sliding
    private static final double MIN_MOTION          = 0.05;  // horizontal speed above which current motion is taken into account

    /**
     * Holds the one axis being followed across ticks. It is set to null whenever there is no
     * splash worth dodging, so the next threat picks a fresh axis.
     */
    private static WitchSession session = null;
    
    // Failsafe for when a dodge direction cannot be found
    private static int consecutiveFailedMoves = 0;
    private static final int MAX_CONSECUTIVE_FAILURES = 3;
    private static boolean emergencyMode = false;

    @Environment(EnvType.CLIENT)
    private static class WitchSession {
        /**
         * Built only from horizontal unit vectors, so its Y is 0 and dot products with it measure
         * horizontal speed or progress.
         */
        final class_243  axisXZ;         // locked unit axis (XZ)
        final class_243  startPos;       // where we started this dodge
        double traveled;             // distance traveled along axisXZ so far
        /**
         * This is STEP_DISTANCE unless an emergency escape chose 2, 3 or 1.5. Renewals at the end
         * of tick carry this value forward.
         */
        final double maxStepDistance; // maximum distance to travel in this session
        
        WitchSession(class_243 axisXZ, class_243 startPos) {
            this(axisXZ, startPos, STEP_DISTANCE);
        }
        
        WitchSession(class_243 axisXZ, class_243 startPos, double maxStepDistance) {
            this.axisXZ = axisXZ;
            this.startPos = startPos;
            this.maxStepDistance = maxStepDistance;
            this.traveled = 0.0;
        }
    }

    public static void clear() {
        session = null;
        consecutiveFailedMoves = 0;
        emergencyMode = false;
    }

    /**
     * Main tick. Impacts are the predicted splashes supplied by the tracker.
     */
    public static void tick(class_310 client, List<PotionImpact> impacts) {
        if (client.field_1687 == null || client.field_1724 == null) return;
        class_1657 player = client.field_1724;
        class_1937 world = client.field_1687;

        // Without impacts the session is dropped, but the failure counter and emergencyMode are
        // kept.
        if (impacts == null || impacts.isEmpty()) { session = null;  return; }

        // Nearest splash by ETA (squared distance when no ETA is known)
        PotionImpact target = null;
        double bestKey = Double.MAX_VALUE;
        for (PotionImpact imp : impacts) {
            // Splashes 4.01 or more blocks away horizontally are left out, so a distant one never
            // wins over a nearer one. The 0.01 margin over the 4-block radius keeps a player
            // standing exactly on the edge out of the dodge.
            class_243 fromSplash = Compat.pos(player).method_1020(imp.impactPoint);
            if (Math.sqrt(fromSplash.field_1352 * fromSplash.field_1352 + fromSplash.field_1350 * fromSplash.field_1350) >= 4.01) continue;
            // The key mixes milliseconds with squared blocks. An impact without an ETA competes
            // against the ETA of the others.
            double key = (imp.etaMs != null) ? imp.etaMs : imp.impactPoint.method_1025(Compat.pos(player));
            if (key < bestKey) { bestKey = key; target = imp; }
        }
        if (target == null) { session = null;  return; }

        class_243 center = target.impactPoint;
        class_243 pPos = Compat.pos(player);

        double dx = pPos.field_1352 - center.field_1352;
        double dz = pPos.field_1350 - center.field_1350;
        double dist = Math.sqrt(dx * dx + dz * dz);

        // Approaching vector in XZ (use trajectory direction so it's consistent even if ETA==0)
        class_243 traj = getPotionDirectionXZ(target);

        // Current horizontal velocity
        class_243 vel = player.method_18798();
        class_243 vXZ = new class_243(vel.field_1352, 0, vel.field_1350);

        // Small bias toward axes aligned with the current horizontal motion
        double motionWeight = 0.2;

        class_243 chosenAxis = null;
        if (traj != null && traj.method_1027() > 1e-6) {
            // Two perpendicular candidates to trajectory
            class_243 up = new class_243(0,1,0);
            class_243 left = up.method_1036(traj).method_1029();
            class_243 right = traj.method_1036(up).method_1029();

            // Score each axis: (1) must be free of terrain/hazards at step pos,
            // (2) farther from splash center than currently is, (3) optional motion alignment bonus.
            double bestScore = -Double.MAX_VALUE;
            for (class_243 axis : new class_243[]{ left, right }) {
                // Candidates are always probed at STEP_DISTANCE (1 block), even when the session
                // step is longer.
                class_243 candPos = pPos.method_1019(axis.method_1021(STEP_DISTANCE));
                if (!isSafeTarget(world, player, candPos)) continue;

                double ndx = candPos.field_1352 - center.field_1352;
                double ndz = candPos.field_1350 - center.field_1350;
                double newDist = Math.sqrt(ndx * ndx + ndz * ndz);

                double motionBonus = 0.0;
                if (vXZ.method_1027() > MIN_MOTION * MIN_MOTION) { // if already moving, prefer drifting aligned with current heading
                    // Both vectors are unit length, so the bonus lies in [-0.2, 0.2]. It can
                    // outweigh a small distance gain. A gain of 0.1 on an axis opposite to the
                    // motion scores -0.1, while a gain of 0.05 with the motion scores 0.25.
                    motionBonus = motionWeight * vXZ.method_1029().method_1026(axis);
                }

                double score = (newDist - dist) + motionBonus; // primary: get farther away
                // On equal scores the first axis, left, is kept.
                if (score > bestScore) { bestScore = score; chosenAxis = axis; }
            }
        }

        if (chosenAxis == null) { // Fallback: head straight away from the center
            class_243 away = new class_243(dx, 0, dz);
            if (away.method_1027() < 1e-6) away = new class_243(1,0,0); else away = away.method_1029();
            // if we're moving roughly toward the center, rotate heading 30°
            if (vXZ.method_1027() > MIN_MOTION * MIN_MOTION) {
                class_243 cur = vXZ.method_1029();
                // A dot product below -0.3 means the motion is more than about 107° off the away
                // direction.
                if (cur.method_1026(away) < -0.3) away = rotateYaw(away, Math.toRadians(30));
            }
            chosenAxis = away;
        }

        // Start or update session along this axis
        if (session == null || session.axisXZ.method_1026(chosenAxis) < 0.8) {
            session = new WitchSession(chosenAxis, pPos);
        }

        // Early ground-hazard sanity: if stepping in chosen axis is immediately unsafe, try alternate perp
        class_243 candidate = pPos.method_1019(session.axisXZ.method_1021(session.maxStepDistance));
        if (!isSafeTarget(world, player, candidate)) {
            // try a smaller yaw perturbation (15°) both sides
            class_243 left  = rotateYaw(session.axisXZ, Math.toRadians(15));
            class_243 right = rotateYaw(session.axisXZ, -Math.toRadians(15));
            class_243 candL = pPos.method_1019(left.method_1021(session.maxStepDistance));
            class_243 candR = pPos.method_1019(right.method_1021(session.maxStepDistance));
            boolean okL = isSafeTarget(world, player, candL);
            boolean okR = isSafeTarget(world, player, candR);
            // When both sides are safe, the side farther from the center wins. Ties go to the
            // right.
            if (okL && (!okR || candL.method_1025(center) > candR.method_1025(center))) {
                // These rotated sessions fall back to STEP_DISTANCE, which discards any emergency
                // step length.
                session = new WitchSession(left, pPos); 
                candidate = candL;
            } else if (okR) {
                session = new WitchSession(right, pPos); 
                candidate = candR;
            } else {
                // Emergency mode: try various escape strategies
                EmergencyResult emergency = findEmergencyEscape(world, player, center, STEP_DISTANCE * 4, pPos);
                if (emergency == null) {
                    // No escape found - count the failure and skip this tick
                    consecutiveFailedMoves++;
                    DodgerClient.LOGGER.debug("Witch: Completely stuck, failed moves: {}", consecutiveFailedMoves);
                    // Returns before any velocity change. The session may already have been
                    // replaced above, and it stays as it is.
                    return;
                } else {
                    // Found emergency escape route
                    session = new WitchSession(emergency.direction, pPos, emergency.stepDistance);
                    chosenAxis = emergency.direction;
                    emergencyMode = true;
                    consecutiveFailedMoves = 0; // Reset counter since we found a route
                    DodgerClient.LOGGER.debug("Witch: Using emergency escape strategy - {} blocks", emergency.stepDistance);
                }
            }
        }

        // ---------- Velocity control along the session axis ----------
        class_243 axis = session.axisXZ;
        double comp = vel.method_1026(axis);

        // Clamp target component and apply only the needed delta (no runaway acceleration)
        double compNew = class_3532.method_15350(comp + STEP_IMPULSE, -STEP_MAX_SPEED, STEP_MAX_SPEED);
        class_243 deltaComp = axis.method_1021(compNew - comp);
        class_243 vNew = vel.method_1019(deltaComp);
        
        player.method_18800(vNew.field_1352, vNew.field_1351, vNew.field_1350);
        
        // Reset failed moves counter when we successfully make a move
        consecutiveFailedMoves = 0;

        // Progress along session axis
        double traveledNow = Compat.pos(player).method_1020(session.startPos).method_1026(axis);
        // Taking the max keeps progress from shrinking when the player drifts backwards along the
        // axis.
        session.traveled = Math.max(session.traveled, traveledNow);

        // Session completion: once we've traveled the full step, cancel the pushing impulse
        if (session.traveled >= session.maxStepDistance) {
            // Kill component so we stop accelerating along this path
            vel = player.method_18798();
            // This reads the velocity just set above, so the whole push along the axis is
            // cancelled, including this tick's impulse.
            double alongAxis = vel.method_1026(axis);
            class_243 cancel = axis.method_1021(-alongAxis);
            // Keep vertical as-is
            player.method_18800(vel.field_1352 + cancel.field_1352, vel.field_1351, vel.field_1350 + cancel.field_1350);

            // Keep this axis and start the next step from here
            session = new WitchSession(axis, Compat.pos(player), session.maxStepDistance);
        }
    }

    // ---------------- helpers ----------------

    /** Extract horizontal direction (XZ plane) from potion trajectory points */
    private static class_243 getPotionDirectionXZ(PotionImpact target) {
        // Null sends tick to the straight-away fallback. At least two stored points are needed,
        // and points are only added after about 0.22 blocks of movement.
        if (target == null || target.trajectoryPoints == null || target.trajectoryPoints.size() < 2) {
            return null;
        }
        // Use the last two points to get direction
        int n = target.trajectoryPoints.size();
        class_243 a = target.trajectoryPoints.get(n - 2);
        class_243 b = target.trajectoryPoints.get(n - 1);
        class_243 d = b.method_1020(a);
        class_243 xz = new class_243(d.field_1352, 0, d.field_1350);
        // Near-vertical flight has no usable horizontal heading.
        if (xz.method_1027() < 1e-6) {
            return null;
        }
        return xz.method_1029();
    }

    private static class_243 rotateYaw(class_243 vec, double radians) {
        double cos = Math.cos(radians), sin = Math.sin(radians);
        // Y is dropped and the result is renormalised, so callers always get a horizontal unit
        // vector.
        return new class_243(vec.field_1352 * cos - vec.field_1350 * sin, 0, vec.field_1352 * sin + vec.field_1350 * cos).method_1029();
    }

    /**
     * Safety filter for a candidate step from the player's current hitbox to targetPos.
     * Rules:
     * 1) Collision-free at the target.
     * 2) Straight-line delta path clearance via shapecast of the player's box.
     * 3) No lava/fire/soul fire anywhere in the footprint from one block below the feet to two above the head.
     * 4) Ground support: every column under the footprint has a collidable block within 4 below the player's feet (prevents big falls).
     */
    private static boolean isSafeTarget(class_1937 world, class_1657 player, class_243 targetPos) {
        // 1) collision-free
        class_238 playerBox = player.method_5829();
        class_243 delta = targetPos.method_1020(Compat.pos(player));
        class_238 shifted = playerBox.method_997(delta);
        // The check is made against the current bounding box shifted by delta. Vertical size and
        // offset come from the player as they are now.
        if (!world.method_8587(player, shifted)) return false;

        // 2) straight-line path clearance
        if (!isPathClear(world, player, playerBox, delta)) return false;

        // 3) + 4) hazards and ground support across the post-move footprint
        if (!isFootprintSafe(world, shifted)) return false;

        return true;
    }

    /**
     * Moves the player's box along delta in 0.2-block samples; the path is clear
     * only if no sampled position collides.
     */
    private static boolean isPathClear(class_1937 world, class_1657 player, class_238 startBox, class_243 delta) {
        final double STEP = 0.2;
        double len = delta.method_1033();
        if (len < 1e-6) return true;
        // The number of samples is ceil(len / 0.2). A 1-block step gives 5 samples and a 3-block
        // step gives 15. The starting box itself is never tested. The last sample equals the
        // target box.
        int steps = Math.max(1, (int) Math.ceil(len / STEP));
        class_243 step = delta.method_1021(1.0 / steps);
        class_238 box = startBox;
        for (int i = 1; i <= steps; i++) {
            box = box.method_997(step);
            // Any collision along the way blocks the path
            if (!world.method_8587(player, box)) return false;
        }
        return true;
    }

    /**
     * Rejects lava, fire and soul fire from one block below the footprint to two blocks above it,
     * and requires ground within 4 blocks under every footprint column.
     */
    private static boolean isFootprintSafe(class_1937 world, class_238 shifted) {
        final double EPS = 1e-6;
        // EPS keeps a box edge lying exactly on a block boundary from pulling in the neighbouring
        // column. An edge at x = 11.0 maps to column 10, not 11.
        int minX = class_3532.method_15357(shifted.field_1323 + EPS);
        int maxX = class_3532.method_15357(shifted.field_1320 - EPS);
        int minZ = class_3532.method_15357(shifted.field_1321 + EPS);
        int maxZ = class_3532.method_15357(shifted.field_1324 - EPS);
        int minY = class_3532.method_15357(shifted.field_1322 + EPS);
        int maxY = class_3532.method_15357(shifted.field_1325 - EPS);

        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Check from one block below the feet up to two blocks above the head
                for (int y = minY - 1; y <= maxY + 2; y++) {
                    pos.method_10103(x, y, z);
                    class_2680 blockState = world.method_8320(pos);
                    class_3610 fluid = world.method_8316(pos);
                    
                    // Critical hazards only
                    if (fluid.method_15767(class_3486.field_15518)) return false;
                    if (blockState.method_27852(class_2246.field_10036) || blockState.method_27852(class_2246.field_22089)) return false;
                }
                
                // Check ground support - must have solid ground within 4 blocks
                boolean groundFound = false;
                // Five cells are scanned, from the feet block down to four below it. Any non-empty
                // collision shape counts as ground.
                for (int i = 0; i <= 4; i++) {
                    pos.method_10103(x, minY - i, z);
                    class_2680 blockState = world.method_8320(pos);
                    if (!blockState.method_26220(world, pos).method_1110()) {
                        groundFound = true;
                        break;
                    }
                }
                if (!groundFound) return false;
            }
        }
        return true;
    }
    
    // Fallback escape strategies, tried from strictest to most permissive
    private static EmergencyResult findEmergencyEscape(class_1937 world, class_1657 player, class_243 splashCenter, double splashRadius, class_243 playerPos) {
        // Strategy 1: step straight away from the splash center, horizontally
        class_243 toPlayer = playerPos.method_1020(splashCenter);
        class_243 away = new class_243(toPlayer.field_1352, 0, toPlayer.field_1350).method_1029();
        
        // Try a couple of short steps in this direction (2-3 blocks max)
        for (int distance = 2; distance <= 3; distance++) {
            class_243 testPos = playerPos.method_1019(away.method_1021(distance));
            if (isEmergencySafeTarget(world, player, testPos, splashCenter, splashRadius)) {
                DodgerClient.LOGGER.debug("Witch: Emergency escape - long jump {} blocks", distance);
                return new EmergencyResult(away, distance);
            }
        }
        
        // Strategy 2: try 8 directions with minimal safety - any step that increases distance from the splash
        for (int angle = 0; angle < 360; angle += 45) {
            double radians = Math.toRadians(angle);
            class_243 direction = new class_243(Math.cos(radians), 0, Math.sin(radians));
            class_243 testPos = playerPos.method_1019(direction.method_1021(2.0));
            
            double currentDist = playerPos.method_1022(splashCenter);
            double newDist = testPos.method_1022(splashCenter);
            
            // Just ensure we're getting farther from the splash center and aren't embedding
            if (newDist > currentDist && isMinimallySafeTarget(world, player, testPos)) {
                DodgerClient.LOGGER.debug("Witch: Emergency escape - moving away from center (still in danger zone)");
                return new EmergencyResult(direction, 2.0);
            }
        }
        
        // Strategy 3: If still stuck, accept any survivable position
        for (int angle = 0; angle < 360; angle += 30) {
            double radians = Math.toRadians(angle);
            class_243 direction = new class_243(Math.cos(radians), 0, Math.sin(radians));
            class_243 testPos = playerPos.method_1019(direction.method_1021(1.5));
            
            // Accept with very minimal safety checks - just don't kill the player
            if (isLastResortSafeTarget(world, player, testPos, splashCenter, splashRadius)) {
                DodgerClient.LOGGER.debug("Witch: Emergency escape - accepting position with minor hazards");
                return new EmergencyResult(direction, 1.5);
            }
        }
        
        return null; // Truly stuck - accept fate
    }
    
    /**
     * Emergency safe target check - the checks of isSafeTarget, for the longer escape steps
     */
    private static boolean isEmergencySafeTarget(class_1937 world, class_1657 player, class_243 targetPos, class_243 splashCenter, double splashRadius) {
        // 1) collision-free
        class_238 playerBox = player.method_5829();
        class_243 delta = targetPos.method_1020(Compat.pos(player));
        class_238 shifted = playerBox.method_997(delta);
        if (!world.method_8587(player, shifted)) return false;
        
        // 2) path clear
        if (!isPathClear(world, player, playerBox, delta)) return false;
        
        // No lava or fire in the footprint, and ground within 4 blocks under every column, as
        // in isSafeTarget
        return isFootprintSafe(world, shifted);
    }
    
    /**
     * Minimal safety check - just don't embed or kill player
     */
    private static boolean isMinimallySafeTarget(class_1937 world, class_1657 player, class_243 targetPos) {
        // 1) collision-free
        class_238 playerBox = player.method_5829();
        class_243 delta = targetPos.method_1020(Compat.pos(player));
        class_238 shifted = playerBox.method_997(delta);
        if (!world.method_8587(player, shifted)) return false;
        
        // No lava or fire in the footprint, and ground within 4 blocks under every column, as
        // in isSafeTarget
        return isFootprintSafe(world, shifted);
    }
    
    /**
     * Last resort - accept if not embedded, grounded, free of lava and fire, and at least 0.5
     * blocks farther from the splash
     */
    private static boolean isLastResortSafeTarget(class_1937 world, class_1657 player, class_243 targetPos, class_243 splashCenter, double splashRadius) {
        // 1) collision-free (not embedded)
        class_238 playerBox = player.method_5829();
        class_243 delta = targetPos.method_1020(Compat.pos(player));
        class_238 shifted = playerBox.method_997(delta);
        if (!world.method_8587(player, shifted)) return false;
        
        // No lava or fire in the footprint, and ground within 4 blocks under every column, as
        // in isSafeTarget
        if (!isFootprintSafe(world, shifted)) return false;
        
        // 2) Make sure we're actually moving away from splash
        double currentDist = Compat.pos(player).method_1022(splashCenter);
        double newDist = targetPos.method_1022(splashCenter);
        
        // Must be moving away by more than half a block
        return newDist > currentDist + 0.5;
    }
}
