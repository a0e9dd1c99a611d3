/*
 * Steers the client player sideways, out of the path of a trident predicted to hit them, by adding
 * velocity on each call to tick in discrete one-block steps. tick takes the first unexpired
 * trajectory from TridentDetection that targets the player and derives its horizontal heading. It
 * then tests a one-block move to each perpendicular side with collision, path and footprint
 * checks. Sides that pass are scored by how well they match the current horizontal motion, and
 * sides that stay in water are preferred while the player is in water. The chosen side is held in
 * the shared static session, so later ticks keep pushing the same way until a step completes.
 */
package com.elnora;

import java.util.ArrayList;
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
public class TridentDodger {
    // Dash parameters
    private static final double STEP_DISTANCE = 1.0; // blocks to travel per step
    /**
     * Added to the velocity component along the dash axis on each tick, before the STEP_MAX_SPEED
     * cap is applied.
     */
    private static final double STEP_IMPULSE = 0.55; // velocity added each tick
    private static final double STEP_MAX_SPEED = 0.75; // cap step speed
    /**
     * Compared squared against horizontal speed, so motion under 0.05 blocks per tick earns no
     * motion score.
     */
    private static final double MIN_MOTION = 0.05; // ignore small motions

    @Environment(EnvType.CLIENT)
    private static class Session {
        final class_243 axis; // unit vector in XZ plane
        final class_243 start;
        double traveled;

        Session(class_243 axis, class_243 start) {
            this.axis = axis;
            this.start = start;
        }
    }

    /**
     * Shared across ticks; null means no dash, and it is reset whenever no targeting trajectory or
     * no usable heading is found.
     */
    private static Session session = null;

    public static void clear() {
        session = null;
    }

    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) return;

        // Respect config flag for dash dodge
        if (DodgerClient.CONFIG != null && !DodgerClient.CONFIG.drownedDodgeEnabled) return;

        var world = client.field_1687;
        var player = client.field_1724;

        // Pick first non-expired trajectory that targets player
        TridentTrajectory tt = null;
        // Only the first matching trajectory in list order is dodged, even when several target the
        // player.
        for (var t : TridentDetection.getTrajectories()) {
            if (t.isExpired()) continue;
            if (t.targetsPlayer) { tt = t; break; }
        }
        if (tt == null) { session = null; return; }

        // Compute trajectory direction in XZ
        var dir = getDirectionXZ(tt);
        if (dir == null) { session = null; return; }

        // Build perpendicular axes and candidate positions at +/-90° relative to trajectory
        var up = new class_243(0, 1, 0);
        // Cross products with straight up give the two horizontal unit perpendiculars; for a
        // heading of (1,0,0), left is (0,0,-1) and right is (0,0,1).
        var leftAxis = up.method_1036(dir).method_1029();  // -90° relative (left)
        var rightAxis = dir.method_1036(up).method_1029(); // +90° relative (right)

        var playerPos = Compat.pos(player);
        var vel = player.method_18798();
        var velXZ = new class_243(vel.field_1352, 0.0, vel.field_1350);

        // Scoring weights: prefer motion continuity
        final double WEIGHT_MOTION = 0.2;

        // Evaluate both sides and collect safe candidates; prefer motion but allow fallback.
        @Environment(EnvType.CLIENT)
        final class Cand { class_243 axis; class_243 pos; boolean safe; boolean inWater; double score; }
        List<Cand> cands = new ArrayList<>();
        for (var axis : new class_243[]{leftAxis, rightAxis}) {
            var pos = playerPos.method_1019(axis.method_1021(STEP_DISTANCE));
            boolean safe = isSafeTarget(world, player, pos);
            boolean inWater = isCandidateInWater(world, player, pos);
            if (safe) {
                var c = new Cand();
                c.axis = axis; c.pos = pos; c.safe = true; c.inWater = inWater;
                double motionScore = 0.0;
                // The score is 0.2 times the cosine between the horizontal motion direction and
                // the axis, so moving toward a side scores +0.2, moving away from it -0.2, and
                // moving perpendicular 0.
                if (velXZ.method_1027() > MIN_MOTION*MIN_MOTION) {
                    motionScore = WEIGHT_MOTION * velXZ.method_1029().method_1026(axis);
                }
                c.score = motionScore;
                cands.add(c);
            }
        }
        // The existing session is left in place here and is not cleared when neither side is safe.
        if (cands.isEmpty()) return; // no safe perpendicular

        // If in water, prefer axes that keep us in water; fallback to any safe.
        if (player.method_5799() || player.method_5869()) {
            List<Cand> waterOnly = new ArrayList<>();
            for (var c : cands) if (c.inWater) waterOnly.add(c);
            // If no safe side stays in water, the unfiltered list is kept, so the player can still
            // leave the water to dodge.
            if (!waterOnly.isEmpty()) cands = waterOnly;
        }

        // Pick best candidate among chosen list by score
        class_243 best = null; double bestScore = -Double.MAX_VALUE;
        for (var c : cands) {
            double s = c.score;
            if (player.method_5799() || player.method_5869()) s += c.inWater ? 0.5 : -0.5;
            if (s > bestScore) { bestScore = s; best = c.axis; }
        }
        if (best == null) return;

        // Start a new dash if needed
        if (session == null || session.axis.method_1026(best) < 0.8) {
            session = new Session(best, playerPos);
        }

        // Accelerate along session axis
        var axis = session.axis;
        // Only the along-axis velocity component is changed, and the vertical and other horizontal
        // components are kept. With a current projection of 0.3, the target of 0.85 is clamped to
        // 0.75, so 0.45 is added; from -0.2 the full 0.55 is added.
        double projCur = vel.method_1026(axis);
        double projTarget = projCur + STEP_IMPULSE;
        double projClamped = class_3532.method_15350(projTarget, -STEP_MAX_SPEED, STEP_MAX_SPEED);
        var velNew = vel.method_1019(axis.method_1021(projClamped - projCur));
        player.method_18800(velNew.field_1352, velNew.field_1351, velNew.field_1350);

        // Check step completion along the axis
        var traveled = Compat.pos(player).method_1020(session.start).method_1026(axis);
        if (traveled >= STEP_DISTANCE) {
            // Reset start and cancel along-axis velocity to produce discrete steps
            var v2 = player.method_18798();
            double along = v2.method_1026(axis);
            // Subtracts the along-axis component from X and Z only, since the axis has no Y
            // component, which stops motion along the axis; the new session then starts the next
            // step from here on the same axis.
            var vClamped = new class_243(v2.field_1352 - axis.field_1352 * along, v2.field_1351, v2.field_1350 - axis.field_1350 * along);
            player.method_18800(vClamped.field_1352, vClamped.field_1351, vClamped.field_1350);
            session = new Session(session.axis, Compat.pos(player));
        }
    }

    private static class_243 getDirectionXZ(TridentTrajectory tt) {
        // Needs at least two points; the heading comes only from the last segment.
        if (tt.points == null || tt.points.size() < 2) return null;
        int n = tt.points.size();
        var p0 = tt.points.get(n - 2);
        var p1 = tt.points.get(n - 1);
        var d = p1.method_1020(p0);
        var horiz = new class_243(d.field_1352, 0.0, d.field_1350);
        // A squared length under 1e-6 (a length under 0.001) means the final segment is nearly
        // vertical, and null then makes tick drop the session. For example, the segment
        // (0.3,-0.1,0.4) gives (0.6,0,0.8).
        if (horiz.method_1027() < 1.0e-6) return null;
        return horiz.method_1029();
    }

    private static boolean isSafeTarget(class_1937 world, class_1657 player, class_243 pos) {
        // Simple collision and fluid checks
        var baseBox = player.method_5829();
        // The player's box is shifted by the same offset as the candidate position, so every check
        // uses the box at the destination.
        var delta = pos.method_1020(Compat.pos(player));
        var shifted = baseBox.method_997(delta);

        // 1) Block collision check at destination
        if (!world.method_8587(player, shifted)) return false;

        // 2) Simple path collision check (piecewise)
        if (!isPathClear(world, player, baseBox, delta)) return false;

        // 3) Context-dependent footprint safety
        boolean inWater = player.method_5799() || player.method_5869();
        // Water mode depends on the player's current state, not on the destination, so in water no
        // floor is required at the target.
        if (inWater) {
            return isWaterSafe(world, shifted);
        } else {
            return isFootprintSafe(world, shifted);
        }
    }

    // Simple piecewise path collision check
    private static boolean isPathClear(class_1937 world, class_1657 player, class_238 startBox, class_243 delta) {
        final double STEP = 0.2;
        double len = delta.method_1033();
        if (len < 1.0e-6) return true;
        // Splits the move into increments of at most 0.2 blocks and tests the box at each one; a
        // 1.0-block step gives 5 checks, the last of which repeats the destination.
        int steps = Math.max(1, (int)Math.ceil(len / STEP));
        class_243 stepDelta = delta.method_1021(1.0 / steps);
        class_238 cur = startBox;
        for (int i = 1; i <= steps; i++) {
            cur = cur.method_997(stepDelta);
            if (!world.method_8587(player, cur)) return false;
        }
        return true;
    }

    // Footprint safety: check each block under player for lava/no-support
    private static boolean isFootprintSafe(class_1937 world, class_238 shifted) {
        final double EPS = 1e-6;
        // The epsilon keeps a box edge that sits exactly on a block boundary from reaching into
        // the neighbouring block; for example, a maxX of 4.0 gives column 3, not 4.
        int minXc = class_3532.method_15357(shifted.field_1323 + EPS);
        int maxXc = class_3532.method_15357(shifted.field_1320 - EPS);
        int minZc = class_3532.method_15357(shifted.field_1321 + EPS);
        int maxZc = class_3532.method_15357(shifted.field_1324 - EPS);
        int baseY = class_3532.method_15357(shifted.field_1322 + EPS);
        class_2338.class_2339 mp = new class_2338.class_2339();
        for (int x = minXc; x <= maxXc; x++) {
            for (int z = minZc; z <= maxZc; z++) {
                boolean supported = false;
                // Scans from the foot block down to four blocks below. Lava met before the first
                // block with a collision shape fails the whole check, and so does a column with no
                // solid block among those five.
                for (int dy = 0; dy <= 4; dy++) {
                    mp.method_10103(x, baseY - dy, z);
                    class_3610 fluid = world.method_8316(mp);
                    if (fluid.method_15767(class_3486.field_15518)) return false;
                    var shape = world.method_8320(mp).method_26220(world, mp);
                    if (!shape.method_1110()) { supported = true; break; }
                }
                if (!supported) return false;
            }
        }
        return true;
    }

    // Water safety check
    private static boolean isWaterSafe(class_1937 world, class_238 shifted) {
        final double EPS = 1e-6;
        int minXc = class_3532.method_15357(shifted.field_1323 + EPS);
        int maxXc = class_3532.method_15357(shifted.field_1320 - EPS);
        int minZc = class_3532.method_15357(shifted.field_1321 + EPS);
        int maxZc = class_3532.method_15357(shifted.field_1324 - EPS);
        int baseY = class_3532.method_15357(shifted.field_1322 + EPS);
        class_2338.class_2339 mp = new class_2338.class_2339();
        // Each column under the shifted box is checked for lava only, from the foot block down two
        // blocks.
        for (int x = minXc; x <= maxXc; x++) {
            for (int z = minZc; z <= maxZc; z++) {
                // Only check for lava in water mode, no requirement for solid blocks
                for (int dy = 0; dy <= 2; dy++) {
                    mp.method_10103(x, baseY - dy, z);
                    class_3610 fluid = world.method_8316(mp);
                    if (fluid.method_15767(class_3486.field_15518)) return false;
                }
            }
        }
        return true;
    }

    private static boolean isCandidateInWater(class_1937 world, class_1657 player, class_243 pos) {
        var baseBox = player.method_5829();
        var delta = pos.method_1020(Compat.pos(player));
        var shifted = baseBox.method_997(delta);
        // Check water at candidate foot level
        int x = class_3532.method_15357(shifted.method_1005().field_1352);
        int y = class_3532.method_15357(shifted.field_1322 + 1e-6);
        int z = class_3532.method_15357(shifted.method_1005().field_1350);
        var mp = new class_2338.class_2339(x, y, z);
        class_3610 fs = world.method_8316(mp);
        return fs.method_15767(class_3486.field_15517);
    }
}
