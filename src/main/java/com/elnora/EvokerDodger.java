package com.elnora;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1669;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * Horizontal strafing dodge for Evoker attacks.
 * Chooses off-axis (perpendicular) steps and strafes
 * until moved at least some distance (STEP_DISTANCE). Uses a Session to carry
 * strafe axis and start position.
 */
@Environment(EnvType.CLIENT)
public class EvokerDodger {
    private static final double STEP_DISTANCE = 1.0; // blocks to strafe
    private static final double STEP_IMPULSE = 0.55;  // Velocity to apply per tick while strafing
    private static final double STEP_MAX_SPEED = 0.75;  // Maximum horizontal speed during dodge
    private static final double MIN_MOTION = 0.05;   // When to consider player as stopped
    /**
     * Kept across ticks so the dodge holds one side. Set to null whenever fangs are not imminent
     * or no usable trajectory exists.
     */
    private static Session session; // active strafe session (prevents axis switching)
    
    @Environment(EnvType.CLIENT)
    private static class Session {
        final class_243 axis;      // strafe direction (horizontal unit)
        final class_243 start;             // player position when session started

        Session(class_243 axis, class_243 start) {
            this.axis = axis;
            this.start = start;
        }
    }

    public static void clear() {
        session = null;
    }
    
    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) return;

        // Require feature enabled on client
        if (!DodgerClient.CONFIG.evokerDodgeEnabled) return;

        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;

    // Only react when evoker fangs actually appear near the player
        if (!isFangsImminent(world, player)) {
            session = null;
            return;
        }

        // Select a trajectory that we should actively dodge (find first imminent trajectory)
        EvokerTrajectory chosen = null;
        // Takes the first unexpired entry in HashMap order, not ranked by distance or age.
        for (EvokerTrajectory et : EvokerDetection.getTrajectories()) {
            if (!et.isExpired()) {
                chosen = et;
                break;
            }
        }
    
        if (chosen == null) { 
            session = null; 
            return; 
        }

        // Compute travel direction or use projected chosen axis
        if (chosen.points.size() < 2) {
            session = null; 
            return;
        }
            
        int n = chosen.points.size();
        // The heading comes from the last segment, from the evoker's eye towards the player,
        // flattened to horizontal.
        class_243 a = chosen.points.get(n - 2);
        class_243 b = chosen.points.get(n - 1);
        class_243 dir = b.method_1020(a);
        class_243 traj = new class_243(dir.field_1352, 0.0, dir.field_1350);
        // A squared length below 1e-6 (about 0.001 blocks) means the evoker is almost straight
        // above or below, so no horizontal axis can be derived.
        if (traj.method_1027() < 1e-6) { 
            session = null; 
            return; 
        }
            
        traj = traj.method_1029();
        class_243 up = new class_243(0, 1, 0);
        // perpendicular axes
        class_243 left = up.method_1036(traj).method_1029();
        class_243 right = traj.method_1036(up).method_1029();

        class_243 p = Compat.pos(player);
        class_243 v = player.method_18798();
        class_243 vXZ = new class_243(v.field_1352, 0, v.field_1350);
        // The score is 0.2 times the cosine between current horizontal motion and the axis, so it
        // ranges from -0.2 to 0.2. Below 0.05 speed both sides score 0, and left wins because of
        // the strict >.
        double motionWeight = 0.2;

        // Candidate axes are the perpendicular ones
        class_243[] candidates = new class_243[] { left, right };

        class_243 bestAxis = null;
        double bestScore = -Double.MAX_VALUE;
        for (class_243 axis : candidates) {
            class_243 cand = p.method_1019(axis.method_1021(STEP_DISTANCE)); // Calculate position after full dodge step
            if (!isSafeTarget(world, player, cand)) continue;
            // Motion alignment bonus
            double motionBonus = 0.0;
            if (vXZ.method_1027() > MIN_MOTION * MIN_MOTION) {
                motionBonus = motionWeight * vXZ.method_1029().method_1026(axis);
            }
            double score = motionBonus;
            if (score > bestScore) {
                bestScore = score;
                bestAxis = axis;
            }
        }

        // Both sides are blocked: velocity is not changed and the current session is kept.
        if (bestAxis == null) return;

        // Maintain consistent session axis
        if (session == null || session.axis.method_1026(bestAxis) < 0.8) {
            session = new Session(bestAxis, p);
        }

        // Apply velocity toward session axis
        double comp = v.method_1026(session.axis);
        // Adds 0.55 along the axis, capped to ±0.75. For example, comp 0.3 becomes 0.75, so only
        // 0.45 is added. The axis is horizontal, so vertical speed is unchanged.
        double compNew = class_3532.method_15350(comp + STEP_IMPULSE, -STEP_MAX_SPEED, STEP_MAX_SPEED);
        class_243 vNew = v.method_1019(session.axis.method_1021(compNew - comp));
        player.method_18800(vNew.field_1352, vNew.field_1351, vNew.field_1350);

        // Progress along session axis
        class_243 delta = Compat.pos(player).method_1020(session.start);
        // Only progress along the axis counts; sideways drift does not.
        double traveled = delta.method_1026(session.axis);
        // After 1 block the axis component of velocity is removed and the start is reset. If fangs
        // are still imminent, a new step begins next tick.
        if (traveled >= STEP_DISTANCE) {
            class_243 vv = player.method_18798();
            double c = vv.method_1026(session.axis);
            player.method_18800(vv.field_1352 - c * session.axis.field_1352, vv.field_1351, vv.field_1350 - c * session.axis.field_1350);
            session = new Session(session.axis, Compat.pos(player));
        }
    }

    /**
     * Returns true if any evoker fangs are actively present within 3 blocks of the player.
     */
    private static boolean isFangsImminent(class_1937 world, class_1657 player) {
        // Stricter than EvokerDetection: 1.6 blocks, ages 6 to 20, and a box test against the
        // player's box offset by (0, -0.5, 0).
        double range = 3.0; 
        List<class_1669> nearby = world.method_8390(
            class_1669.class,
            player.method_5829().method_1014(range),
            f -> true
        );

        for (class_1669 f : nearby) {
            double dx = f.method_23317() - player.method_23317();
            double dz = f.method_23321() - player.method_23321();
            double distXZ = Math.sqrt(dx * dx + dz * dz);
            int age = f.field_6012;
            if (distXZ <= 1.6 && age >= 6 && age <= 20) {
                return true;
            }
            if (f.method_5829().method_1014(0.1).method_994(player.method_5829().method_1012(0.0, -0.5, 0.0))) {
                return true;
            }
        }
        return false;
    }
    
    private static boolean isSafeTarget(class_1937 world, class_1657 player, class_243 target) {
        class_238 aabb = player.method_5829();
        class_243 delta = target.method_1020(Compat.pos(player));
        class_238 shifted = aabb.method_997(delta);
        // The player's box moved to the target must be free of collisions.
        if (!world.method_8587(player, shifted)) return false;
        // Path clearance
        if (!isPathClear(world, player, aabb, delta)) return false;
        // Footprint grounding (ensure player stays supported, avoid cliffs)
        if (!isFootprintSafe(world, shifted)) return false;
        return true;
    }
    
    private static boolean isPathClear(class_1937 w, class_1657 p, class_238 start, class_243 d) {
        double len = d.method_1033();
        if (len < 1e-6) return true;
        // Sampled at most every 0.2 blocks, so a 1-block step gives 5 checks. Even a tiny move
        // gets at least one check.
        int steps = Math.max(1, (int)Math.ceil(len / 0.2));
        class_243 step = d.method_1021(1.0 / steps);
        class_238 b = start;
        for (int i = 1; i <= steps; i++) {
            b = b.method_997(step);
            if (!w.method_8587(p, b)) return false;
        }
        return true;
    }
    
    private static boolean isFootprintSafe(class_1937 w, class_238 shifted) {
        final double EPS = 1.0e-6;
        // EPS stops an edge lying exactly on a block boundary from taking in the next block. For
        // example, maxX 5.0 floors to 4, not 5.
        int minX = class_3532.method_15357(shifted.field_1323 + EPS);
        int maxX = class_3532.method_15357(shifted.field_1320 - EPS);
        int minZ = class_3532.method_15357(shifted.field_1321 + EPS);
        int maxZ = class_3532.method_15357(shifted.field_1324 - EPS);
        int feetY = class_3532.method_15357(shifted.field_1322 + EPS);
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                boolean ground = false;
                // Every column under the footprint needs a non-empty collision shape in the feet
                // block or the four below it. A drop of five or more in any one column rejects the
                // target, even at a partial overhang.
                for (int i = 0; i <= 4; i++) {
                    pos.method_10103(x, feetY - i, z);
                    if (!w.method_8320(pos).method_26220(w, pos).method_1110()) { ground = true; break; }
                }
                if (!ground) return false;
            }
        }
        return true;
    }
}
