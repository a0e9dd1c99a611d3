package com.elnora;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1667;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3610;

/**
 * Each arrow gets at most one dodge decision, and at most one arrow is handled per tick. A dodge
 * session then limits how far and how fast the player moves along the dodge axis.
 */
@Environment(EnvType.CLIENT)
public class AutoDodger {
    /**
     * Only cleared by clear(); entries are not removed when arrows expire.
     */
    private static final Set<UUID> processedArrows = new HashSet<>();
    /**
     * Caps the planned lateral move. It is also the largest sampling radius in chooseBestOffset.
     */
    private static final double DODGE_DISTANCE = 1.0;
    private static final double DODGE_IMPULSE = 0.60;
    private static final double MAX_LATERAL_SPEED = 0.70;
    // For jump-dodges, allow stronger air control so we can clear the arrow
    private static final double DODGE_IMPULSE_JUMP = 0.90;
    private static final double MAX_LATERAL_SPEED_JUMP = 1.10;
    /**
     * Below this horizontal speed, no motion bonus is given. The check compares against MIN_MOTION
     * squared.
     */
    private static final double MIN_MOTION = 0.05;

    // Jump params (vanilla-like)
    private static final double JUMP_IMPULSE = 0.42; // initial upward vy
    private static final double JUMP_EXTRA = 0.06;    // small extra boost to help clear arrow

    // Active dodge session
    @Environment(EnvType.CLIENT)
    private static class DodgeSession {
        final class_243 startPos;
        final class_243 axis;          // XZ lateral axis (unit)
        final double maxDistance;  // <= DODGE_DISTANCE
        final double maxSpeed;

        DodgeSession(class_243 startPos, class_243 axis, double maxDistance, double maxSpeed) {
            this.startPos = startPos;
            this.axis = axis;
            this.maxDistance = maxDistance;
            this.maxSpeed = maxSpeed;
        }
    }

    /**
     * At most one session exists. A new dodge replaces any session still running.
     */
    private static DodgeSession activeSession = null;
    // expose last debug info for rendering/debugging
    private static AutoDodgerDebug lastDebug = null;

    public static void clear() {
        processedArrows.clear();
        activeSession = null;
        lastDebug = null;
    }

    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) return;

        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;

        // Maintain active dodge clamp/finisher
        if (activeSession != null) {
            // The clamp runs before arrows are examined. A session started later this tick is
            // first clamped on the next tick.
            clampActiveDodge(player);
        }

    for (ArrowTrajectory t : ArrowDetection.getTrajectories()) {
            if (t.isExpired()) continue;
            if (!t.targetsPlayer()) continue;
            if (processedArrows.contains(t.getArrowUuid())) continue;

            class_243 dir = getArrowDirectionXZ(world, t); // XZ unit
            // Without a horizontal direction, no sideways options can be built. The arrow is not
            // marked processed, so it is retried next tick.
            if (dir.method_1027() < 1e-6) continue;

            class_243 up = new class_243(0, 1, 0);
            class_243 left = up.method_1036(dir).method_1029();
            class_243 right = dir.method_1036(up).method_1029();
            class_243 motion = player.method_18798();
            class_243 motionXZ = new class_243(motion.field_1352, 0, motion.field_1350);

            class_243 bestOffset = chooseBestOffset(world, player, t, left, right, motionXZ);

            if (bestOffset != null) {
                class_243 axis = new class_243(bestOffset.field_1352, 0.0, bestOffset.field_1350);
                double mag = axis.method_1033();
                if (mag < 1e-6) {
                    processedArrows.add(t.getArrowUuid());
                    break;
                }
                axis = axis.method_1029();
                // Offsets have a horizontal length of 1.0, 0.9 or 0.8, so planned equals the
                // chosen radius.
                double planned = Math.min(mag, DODGE_DISTANCE);
                // Decide if this is a jump-dodge (we chose a candidate up in offset)
                boolean isJumpDodge = bestOffset.field_1351 > 0.5; // candidate we generated with y==1
                double sessionMaxSpeed = isJumpDodge ? MAX_LATERAL_SPEED_JUMP : MAX_LATERAL_SPEED;
                activeSession = new DodgeSession(Compat.pos(player), axis, planned, sessionMaxSpeed);
                lastDebug = new AutoDodgerDebug(axis, planned, sessionMaxSpeed);

                // Initial impulse sideways
                class_243 v = player.method_18798();
                double comp = v.method_1026(axis);
                double initialImpulse = (isJumpDodge) ? DODGE_IMPULSE_JUMP : DODGE_IMPULSE;
                // Example: standing still, comp goes from 0 to 0.6. Moving at 0.4 along the axis,
                // 1.0 is clamped to 0.7.
                double compNew = class_3532.method_15350(comp + initialImpulse, -sessionMaxSpeed, sessionMaxSpeed);
                // Only the along-axis part of velocity changes.
                class_243 vNew = v.method_1019(axis.method_1021(compNew - comp));
                // If jump-dodge, attempt to jump (only when grounded and not in water or lava) and ensure at least vanilla jump vy, plus tiny extra
                if (isJumpDodge) {
                    boolean canAttemptJump = player.method_24828() && !player.method_5799() && !player.method_5771();
                    if (canAttemptJump) {
                        player.method_6043();
                        // Ensures vy is at least 0.42 + 0.06 = 0.48, whatever the jump call left.
                        double targetY = Math.max(player.method_18798().field_1351, JUMP_IMPULSE + JUMP_EXTRA);
                        vNew = new class_243(vNew.field_1352, Math.max(vNew.field_1351, targetY), vNew.field_1350);
                    } else {
                        // If already in the air and moving upward, give a small extra nudge up to help clear as needed
                        if (vNew.field_1351 > 0) {
                            // Example: 0.30 becomes 0.32, capped at 0.42. A speed already above
                            // 0.42 is kept as it is.
                            vNew = new class_243(vNew.field_1352, Math.max(vNew.field_1351, Math.min(vNew.field_1351 + 0.02, JUMP_IMPULSE)), vNew.field_1350);
                        }
                    }
                }
                player.method_18800(vNew.field_1352, vNew.field_1351, vNew.field_1350);

                processedArrows.add(t.getArrowUuid());
            } else {
                // With no safe spot, the arrow is still marked processed. It is not retried even
                // if a spot opens later in its flight.
                processedArrows.add(t.getArrowUuid());
                lastDebug = null;
            }

            // Other qualifying arrows wait for later ticks.
            break; // process only the first qualifying arrow
        }
    }

    // Find best safe offset among left/right at various radii; fallback: try "up" jump dodge
    private static class_243 chooseBestOffset(class_1937 world, class_1657 player, ArrowTrajectory t,
                                          class_243 left, class_243 right, class_243 motionXZ) {
        // Samples 16 directions at radii 1.0, 0.9 and 0.8, first flat and then raised one block.
        // Returns an offset from the player with y of 0 or 1, or null.
        final double MIN_CLEARANCE = 0.70;
        final double MOTION_WEIGHT = 0.20;

        class_243 playerPos = Compat.pos(player);
        class_243 impact = t.getTargetPosition();

        // Try WITHOUT jump (flat XZ) first
        double bestScoreSame = -Double.MAX_VALUE;
        class_243 bestOffsetSame = null;

        double[] radii = new double[]{DODGE_DISTANCE, DODGE_DISTANCE * 0.90, DODGE_DISTANCE * 0.80};
        int samples = 16;
        for (double r : radii) {
            for (int i = 0; i < samples; i++) {
                double theta = (2 * Math.PI * i) / samples;
                class_243 dir = left.method_1021(Math.cos(theta)).method_1019(right.method_1021(Math.sin(theta)));
                if (dir.method_1027() < 1e-6) continue;
                dir = dir.method_1029();

                class_243 candidate = playerPos.method_1019(dir.method_1021(r)); // no vertical change for "Left/Right"
                if (!isSafeTarget(world, player, candidate)) continue;

                double dx = candidate.field_1352 - impact.field_1352;
                double dz = candidate.field_1350 - impact.field_1350;
                double clearance = Math.sqrt(dx * dx + dz * dz);
                // Clearance is measured horizontally from the predicted impact; the impact height
                // is ignored.
                if (clearance < MIN_CLEARANCE) continue;

                double motionBonus = 0.0;
                if (motionXZ.method_1027() > MIN_MOTION * MIN_MOTION) {
                    class_243 m = motionXZ.method_1029();
                    // Among candidates with similar clearance, the one closer to the current
                    // direction of movement is preferred.
                    motionBonus = MOTION_WEIGHT * m.method_1026(dir);
                }

                double score = clearance + motionBonus;
                if (score > bestScoreSame) {
                    bestScoreSame = score;
                    bestOffsetSame = new class_243(dir.field_1352 * r, 0.0, dir.field_1350 * r);
                }
            }
            // A smaller radius is tried only when the larger one yields nothing. A farther safe
            // spot therefore wins over a nearer one with more clearance.
            if (bestOffsetSame != null) break; // stop at the first radius that yielded a result
        }

        if (bestOffsetSame != null) return bestOffsetSame;

        // If no same-level option, try JUMP-DODGE (up) using the same logic with the candidate raised by one block.
        // We only nudge the offset vector's Y to +1 so the axis stays lateral-friendly and player still moves sideways.
        double bestScoreUp = -Double.MAX_VALUE;
        class_243 bestOffsetUp = null;

        for (double r : radii) {
            for (int i = 0; i < samples; i++) {
                double theta = (2 * Math.PI * i) / samples;
                class_243 dir = left.method_1021(Math.cos(theta)).method_1019(right.method_1021(Math.sin(theta)));
                if (dir.method_1027() < 1e-6) continue;
                dir = dir.method_1029();

                // The destination box is checked one block higher, and the swept path to it
                // includes that rise.
                class_243 candidate = playerPos.method_1019(dir.method_1021(r)).method_1031(0.0, 1.0, 0.0); // nudge up to clear arrow

                if (!isSafeTarget(world, player, candidate)) continue;

                double dx = candidate.field_1352 - impact.field_1352;
                double dz = candidate.field_1350 - impact.field_1350;
                double clearance = Math.sqrt(dx * dx + dz * dz);
                if (clearance < MIN_CLEARANCE) continue;

                double motionBonus = 0.0;
                if (motionXZ.method_1027() > MIN_MOTION * MIN_MOTION) {
                    class_243 m = motionXZ.method_1029();
                    motionBonus = MOTION_WEIGHT * m.method_1026(dir);
                }

                double score = clearance + motionBonus;
                if (score > bestScoreUp) {
                    bestScoreUp = score;
                    // keep Y = +1.0 so axis matches candidate direction (lateral + vertical)
                    bestOffsetUp = new class_243(dir.field_1352 * r, 1.0, dir.field_1350 * r);
                }
            }
            if (bestOffsetUp != null) break;
        }

        return bestOffsetUp; // null if nothing safe found even when jumping
    }

    private static class_243 getArrowDirectionXZ(class_1937 world, ArrowTrajectory t) {
        List<class_243> pts = t.getTrajectoryPoints();
        // The last two recorded points are preferred. The live arrow's velocity is the fallback,
        // and class_243.field_1353 is returned when neither gives a horizontal direction.
        if (pts.size() >= 2) {
            class_243 a = pts.get(pts.size() - 2);
            class_243 b = pts.get(pts.size() - 1);
            class_243 dir = b.method_1020(a);
            class_243 dirXZ = new class_243(dir.field_1352, 0, dir.field_1350);
            if (dirXZ.method_1027() > 1e-6) return dirXZ.method_1029();
        }

        // The search box is built around the arrow's predicted impact, with a 64 margin.
        List<class_1667> arrows = world.method_8390(
            class_1667.class,
            new class_238(t.getTargetPosition(), t.getTargetPosition()).method_1014(64.0),
            e -> e.method_5667().equals(t.getArrowUuid())
        );
        for (class_1667 a : arrows) {
            class_243 v = a.method_18798();
            class_243 dirXZ = new class_243(v.field_1352, 0, v.field_1350);
            if (dirXZ.method_1027() > 1e-6) return dirXZ.method_1029();
        }

        return class_243.field_1353;
    }

    /**
     * A target passes only if the destination box is free, the swept path is free, and every
     * column under it has ground.
     */
    private static boolean isSafeTarget(class_1937 world, class_1657 player, class_243 target) {
        class_238 playerBox = player.method_5829();
        class_243 delta = target.method_1020(Compat.pos(player));
        class_238 shifted = playerBox.method_997(delta);

        if (!world.method_8587(player, shifted)) return false;
        if (!isPathClear(world, player, playerBox, delta)) return false;
        if (!isFootprintSafe(world, shifted)) return false;

        return true;
    }

    private static boolean isPathClear(class_1937 world, class_1657 player, class_238 startBox, class_243 delta) {
        final double STEP = 0.20;
        double len = delta.method_1033();
        if (len < 1e-6) return true;
        // Example: a length of 1.0 gives 5 steps of 0.2; a length of 0.9 gives 5 steps of 0.18.
        int steps = Math.max(1, (int)Math.ceil(len / STEP));
        class_243 step = delta.method_1021(1.0 / steps);

        class_238 box = startBox;
        for (int i = 1; i <= steps; i++) {
            box = box.method_997(step);
            if (!world.method_8587(player, box)) return false;
        }
        return true;
    }

    private static boolean isFootprintSafe(class_1937 world, class_238 shifted) {
        double EPS = 1e-6;
        // EPS pulls the bounds inward, so an edge lying exactly on a block boundary does not
        // include the next column. For example, a bound of 2.0 floors to 1.
        int minX = class_3532.method_15357(shifted.field_1323 + EPS);
        int maxX = class_3532.method_15357(shifted.field_1320 - EPS);
        int minZ = class_3532.method_15357(shifted.field_1321 + EPS);
        int maxZ = class_3532.method_15357(shifted.field_1324 - EPS);

        int feetY = class_3532.method_15357(shifted.field_1322 + EPS);

        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                boolean groundFound = false;
                // Checks feetY down to feetY − 4. A column fails if it meets a
                // class_3486.field_15518 fluid before finding ground, or finds no ground at all.
                for (int i = 0; i <= 4; i++) {
                    pos.method_10103(x, feetY - i, z);
                    class_3610 fluid = world.method_8316(pos);
                    if (fluid.method_15767(class_3486.field_15518)) return false;
                    if (!world.method_8320(pos).method_26220(world, pos).method_1110()) {
                        groundFound = true;
                        break;
                    }
                }
                if (!groundFound) return false;
            }
        }
        return true;
    }

    // Displacement clamp + speed clamp on the lateral axis
    private static void clampActiveDodge(class_1657 player) {
        // The session ends when the distance is reached, when the player no longer moves along
        // the axis, or when clear() runs; there is no time limit.
        if (activeSession == null) return;

        class_243 axis = activeSession.axis;
        // traveled is a signed projection. Moving backward along the axis never ends the session
        // by distance.
        double traveled = Compat.pos(player).method_1020(activeSession.startPos).method_1026(axis);
        if (traveled >= activeSession.maxDistance) {
            class_243 v = player.method_18798();
            double comp = v.method_1026(axis);
            // Removes the whole along-axis velocity component, which stops the dodge. Vertical and
            // cross-axis motion are kept.
            class_243 vClamped = v.method_1020(axis.method_1021(comp));
            player.method_18800(vClamped.field_1352, vClamped.field_1351, vClamped.field_1350);
            activeSession = null;
            lastDebug = null;
            return;
        }

        class_243 v = player.method_18798();
        double comp = v.method_1026(axis);
        // A dodge that no longer moves the player along its axis, blocked or pushed back, ends
        // here, so later walking along the axis is not cut short.
        if (comp <= 0) {
            activeSession = null;
            lastDebug = null;
            return;
        }
        if (Math.abs(comp) > activeSession.maxSpeed) {
            double compNew = class_3532.method_15350(comp, -activeSession.maxSpeed, activeSession.maxSpeed);
            class_243 vNew = v.method_1019(axis.method_1021(compNew - comp));
            player.method_18800(vNew.field_1352, vNew.field_1351, vNew.field_1350);
        }
    }

    public static AutoDodgerDebug getDebug() {
        return lastDebug;
    }
}
