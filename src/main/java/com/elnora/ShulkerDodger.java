/*
 * Each client tick, this code sidesteps the player out of the path of the first unexpired shulker
 * trajectory aimed at them. tick first lets clamp limit or end any dodge already under way, then
 * builds the two horizontal directions perpendicular to the threat and scores each with score and
 * isSafe. The winner goes to startDodge, which records a DodgeSession and pushes velocity along
 * that axis. Later ticks read that session in clamp, which caps lateral speed and removes axis
 * velocity once the player has covered the session distance. If neither side is usable and the
 * player is on the ground, it jumps when the space above is free.
 */
package com.elnora;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2510;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3532;

@Environment(EnvType.CLIENT)
public class ShulkerDodger {

    /**
     * How far from the player the candidate landing point is placed, and the upper bound on a
     * session's maxDistance.
     */
    private static final double DODGE_DISTANCE = 1.0;
    /**
     * Velocity added along the dodge axis when a dodge starts, before the result is clamped to
     * MAX_LATERAL_SPEED.
     */
    private static final double DODGE_IMPULSE = 0.55;
    /**
     * Limit on the signed velocity component along the dodge axis, applied both in startDodge and
     * on every clamp while a session lasts.
     */
    private static final double MAX_LATERAL_SPEED = 0.7;
    /**
     * Horizontal speeds at or below this earn no motion bonus in score; it is compared squared, so
     * the threshold is 0.0025.
     */
    private static final double MIN_MOTION = 0.05;

    /**
     * At most one session exists; startDodge overwrites it and clamp or clear sets it back to
     * null.
     */
    private static DodgeSession activeSession = null;

    @Environment(EnvType.CLIENT)
    private record DodgeSession(class_243 startPos, class_243 axis, double maxDistance, double maxSpeed) {
    }

    /**
     * Drops the session without touching velocity, so any impulse already applied stays on the
     * player.
     */
    public static void clear() {
        activeSession = null;
    }

    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        class_1657 player = client.field_1724;
        class_1937 world = client.field_1687;

        // Runs before the trajectory scan so an existing session is capped or finished using this
        // tick's position before a new dodge can replace it.
        clamp(player);

        // Find first player-targeted trajectory
        for (ShulkerTrajectory t : ShulkerDetection.getTrajectories()) {
            // The first trajectory passing this filter is handled and the method returns; all
            // later ones are ignored this tick.
            if (!t.targetsPlayer() || t.isExpired()) {
                continue;
            }

            // Calculate threat axis (XZ plane only)
            class_243 bulletVel = t.getBulletVelocity();
            class_243 velXZ = new class_243(bulletVel.field_1352, 0.0, bulletVel.field_1350);

            // A horizontal speed under 0.001 (squared under 1e-6) gives no usable direction, so
            // the bullet-to-player offset is used instead.
            if (velXZ.method_1027() < 1e-6) {
                // Fallback: direction from bullet to player
                class_243 away = Compat.pos(player).method_1020(t.getBulletPosition());
                velXZ = new class_243(away.field_1352, 0.0, away.field_1350);
                if (velXZ.method_1027() < 1e-6) {
                    // Bullet directly above or below the player: any axis works, so X is taken to
                    // keep the vector non-zero for normalising.
                    velXZ = new class_243(1, 0, 0);
                }
            }

            velXZ = velXZ.method_1029();

            // Perpendicular directions (left and right)
            class_243 right = new class_243(-velXZ.field_1350, 0.0, velXZ.field_1352);
            class_243 left = right.method_1021(-1.0);

            class_243 playerPos = Compat.pos(player);
            class_243 motionXZ = new class_243(player.method_18798().field_1352, 0.0, player.method_18798().field_1350);
            // When this effect is active no direction is chosen and the jump is skipped, so the
            // tick only does the clamp.
            boolean levitating = player.method_6059(class_1294.field_5902);

            // Choose best dodge direction
            class_243 best = levitating ? null :
                choose(world, player, t.getBulletPosition(), playerPos, motionXZ, right, left);

            if (best != null) {
                // Execute dodge
                startDodge(player, best, levitating);
            } else if (!levitating && player.method_24828()) {
                // Fallback: jump if no safe dodge found
                if (world.method_8587(player, player.method_5829().method_989(0, 1, 0))) {
                    player.method_6043();
                }
            }
            return; // Only process first player-targeted shulker
        }
    }

    /**
     * Returns the higher-scoring direction, or null when both score negative infinity; if only one
     * is usable, that one wins whatever its value.
     */
    private static class_243 choose(class_1937 world, class_1657 player,
                                    class_243 bulletPos, class_243 playerPos,
                                    class_243 motionXZ, class_243 firstDir, class_243 secondDir) {

        double scoreA = score(world, player, bulletPos, playerPos, motionXZ, firstDir);
        double scoreB = score(world, player, bulletPos, playerPos, motionXZ, secondDir);

        if (!Double.isFinite(scoreA) || !Double.isFinite(scoreB)) {
            if (Double.isFinite(scoreA)) {
                return firstDir;
            }
            if (Double.isFinite(scoreB)) {
                return secondDir;
            }
            return null;
        }

        // A tie goes to firstDir, which tick passes as the right-hand direction.
        return scoreA >= scoreB ? firstDir : secondDir;
    }

    /**
     * Scores a one-block sidestep as the new distance from the bullet plus a small bonus for
     * matching current motion. For example, with the bullet 5 blocks away, a perpendicular step
     * gives sqrt(26) ≈ 5.10. A side the player already moves along adds up to 0.2, enough to win
     * when both sides are nearly equally far.
     */
    private static double score(class_1937 world, class_1657 player,
                               class_243 bulletPos, class_243 playerPos,
                               class_243 motionXZ, class_243 dir) {

        dir = dir.method_1029();
        class_243 candidate = playerPos.method_1019(dir.method_1021(DODGE_DISTANCE));

        // Check if position is safe
        if (!isSafe(world, player, candidate)) {
            return Double.NEGATIVE_INFINITY;
        }

        // Must increase distance from bullet
        double currentDist = playerPos.method_1022(bulletPos);
        double newDist = candidate.method_1022(bulletPos);
        // A step that does not strictly increase the distance is rejected even if the spot is
        // safe.
        if (newDist <= currentDist) {
            return Double.NEGATIVE_INFINITY;
        }

        // Bonus for moving in current motion direction
        double motionBonus = 0.0;
        if (motionXZ.method_1027() > MIN_MOTION * MIN_MOTION) {
            // Both vectors are unit length, so the dot product is in [-1, 1] and the bonus in
            // [-0.2, 0.2]; moving against the direction lowers its score.
            motionBonus = 0.2 * motionXZ.method_1029().method_1026(dir);
        }

        return newDist + motionBonus;
    }

    /**
     * Accepts a target only if the moved box is collision-free and the straight path there is
     * clear. The block under the feet must be a full cube or a stair with a tall enough top. The
     * feet and head blocks must have empty collision shapes, and the feet block must hold neither
     * of the two fluids tested.
     */
    private static boolean isSafe(class_1937 world, class_1657 player, class_243 target) {
        class_238 box = player.method_5829();
        class_243 delta = target.method_1020(Compat.pos(player));
        class_238 shifted = box.method_997(delta);

        // Check collisions
        if (!world.method_8587(player, shifted)) {
            return false;
        }

        // Check path clear
        if (!pathClear(world, player, box, delta)) {
            return false;
        }

        // The 0.001 nudge keeps feet resting exactly on a block top in that block level; minY 64.0
        // gives floor(64.001) = 64, so the ground block is Y 63.
        double feetY = shifted.field_1322 + 1e-3;
        // The ground is sampled only under the box centre, so a target overhanging an edge passes
        // if the centre block is solid.
        class_2338 groundPos = class_2338.method_49637(shifted.method_1005().field_1352, Math.floor(feetY) - 1, shifted.method_1005().field_1350);
        class_2680 groundState = world.method_8320(groundPos);

        if (groundState.method_26215()) {
            return false;
        }

        class_265 shape = groundState.method_26220(world, groundPos);
        if (shape.method_1110()) {
            return false;
        }

        // Check if ground is suitable
        class_238 shapeBox = shape.method_1107();
        // The shape's outer bounds must span 0 to 1 on every axis within 1e-6; slabs, carpets and
        // similar partial blocks fail.
        boolean fullCube = approximately(shapeBox.field_1323, 0.0)
                && approximately(shapeBox.field_1322, 0.0)
                && approximately(shapeBox.field_1321, 0.0)
                && approximately(shapeBox.field_1320, 1.0)
                && approximately(shapeBox.field_1325, 1.0)
                && approximately(shapeBox.field_1324, 1.0);

        // Check stairs
        boolean isStairs = groundState.method_26204() instanceof class_2510;
        // Stairs pass if their shape starts at the block bottom and reaches at least 0.75 high.
        boolean acceptableStairs = isStairs
                && approximately(shapeBox.field_1322, 0.0)
                && shapeBox.field_1325 >= 0.75;

        if (!fullCube && !acceptableStairs) {
            return false;
        }

        // Check no hazards at feet/head level
        class_2338 feetPos = class_2338.method_49637(shifted.field_1323 + 0.3, Math.floor(feetY), shifted.field_1321 + 0.3);
        class_2338 headPos = feetPos.method_10084();

        class_265 feetShape = world.method_8320(feetPos).method_26220(world, feetPos);
        if (!feetShape.method_1110()) {
            return false;
        }

        class_265 headShape = world.method_8320(headPos).method_26220(world, headPos);
        if (!headShape.method_1110()) {
            return false;
        }

        // Check fluids
        if (world.method_8316(feetPos).method_15767(class_3486.field_15517) ||
            world.method_8316(feetPos).method_15767(class_3486.field_15518)) {
            return false;
        }

        return true;
    }

    /**
     * Moves the box along the delta in steps of at most 0.2 and fails on the first colliding
     * position. A 1.0 delta gives ceil(1.0 / 0.2) = 5 steps, and the last box equals the target
     * box.
     */
    private static boolean pathClear(class_1937 world, class_1657 player, class_238 start, class_243 delta) {
        double len = delta.method_1033();
        if (len < 1e-6) {
            return true;
        }

        // Sample along the path
        int steps = Math.max(1, (int)Math.ceil(len / 0.2));
        class_243 step = delta.method_1021(1.0 / steps);

        class_238 box = start;
        for (int i = 0; i < steps; i++) {
            box = box.method_997(step);
            if (!world.method_8587(player, box)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sets the velocity component along the offset's axis to the old component plus the impulse,
     * clamped to ±0.7, leaving vertical and perpendicular velocity unchanged. With a component of
     * 0.3, 0.3 + 0.55 = 0.85 clamps to 0.7; with -0.5, the result is 0.05.
     */
    private static void startDodge(class_1657 player, class_243 offset, boolean levitating) {
        class_243 axis = offset.method_1029();
        // choose always returns a unit vector, so the min yields DODGE_DISTANCE, 1.0.
        activeSession = new DodgeSession(Compat.pos(player), axis,
                Math.min(offset.method_1033(), DODGE_DISTANCE), MAX_LATERAL_SPEED);

        // Apply impulse
        class_243 v = player.method_18798();
        double comp = v.method_1026(axis);
        double impulse = levitating ? 0.0825 : DODGE_IMPULSE;
        double compNew = class_3532.method_15350(comp + impulse, -MAX_LATERAL_SPEED, MAX_LATERAL_SPEED);
        class_243 vNew = v.method_1019(axis.method_1021(compNew - comp));
        player.method_18800(vNew.field_1352, vNew.field_1351, vNew.field_1350);
    }

    private static void clamp(class_1657 player) {
        if (activeSession == null) {
            return;
        }

        class_243 axis = activeSession.axis();
        // Signed progress along the axis; moving the opposite way gives a negative value and never
        // completes the session.
        double traveled = Compat.pos(player).method_1020(activeSession.startPos()).method_1026(axis);

        // Check if dodge complete
        if (traveled >= activeSession.maxDistance()) {
            class_243 v = player.method_18798();
            double comp = v.method_1026(axis);
            // Once the distance is covered, only the axis component is removed, so the player
            // stops sideways but keeps vertical and perpendicular motion.
            player.method_18800(v.field_1352 - axis.field_1352 * comp, v.field_1351, v.field_1350 - axis.field_1350 * comp);
            activeSession = null;
            return;
        }

        // Clamp speed
        class_243 v = player.method_18798();
        double comp = v.method_1026(axis);
        // Before completion, only speeds above the limit are changed; slower motion along the axis
        // is left alone.
        if (Math.abs(comp) > activeSession.maxSpeed()) {
            double compNew = class_3532.method_15350(comp, -activeSession.maxSpeed(), activeSession.maxSpeed());
            player.method_18799(v.method_1019(axis.method_1021(compNew - comp)));
        }
    }

    private static boolean approximately(double a, double b) {
        // Absolute tolerance used to compare shape bounds with exact block edges.
        return Math.abs(a - b) < 1e-6;
    }
}
