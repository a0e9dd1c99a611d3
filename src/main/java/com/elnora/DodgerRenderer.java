package com.elnora;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_761;

/**
 * World debug overlays: the recorded points and predicted impact of each tracked projectile, and
 * the fire blocks FireDebugTracker found. Impacts aimed at the player are red, others yellow.
 */
@Environment(EnvType.CLIENT)
public class DodgerRenderer {
    /**
     * Each marker is a box grown from a single point by this amount on each side. Recorded points
     * get a 0.1-block cube and the impact gets a 0.5-block cube.
     */
    private static final double POINT_HALF_SIZE = 0.05;
    private static final double IMPACT_HALF_SIZE = 0.25;

    /**
     * Draws nothing unless "Debug Render Overlays" is on and the client has a world and a player.
     */
    public static void renderWorld(class_4587 stack, class_4184 camera) {
        class_310 client = class_310.method_1551();
        // CONFIG is checked before anything reads its per-type toggles below, so a missing config
        // draws nothing rather than failing.
        if (DodgerClient.CONFIG == null || !DodgerClient.CONFIG.debugOverlaysEnabled) return;
        if (client == null || client.field_1687 == null || client.field_1724 == null) return;

        class_4597.class_4598 consumers = client.method_22940().method_23000();
        class_4588 lines = consumers.getBuffer(class_1921.method_23594());

        // Boxes are given in world space, so the stack is moved by minus the camera position.
        class_243 cam = camera.method_19326();
        stack.method_22903();
        stack.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350);

        // Arrows have no toggle of their own here, so they are drawn whenever overlays are on.
        for (ArrowTrajectory t : ArrowDetection.getTrajectories()) {
            if (t.isExpired()) continue;
            drawPath(stack, lines, t.getTrajectoryPoints(), t.getTargetPosition(), t.targetsPlayer(), t.getFadeOpacity());
        }

        if (DodgerClient.CONFIG.drownedDebugEnabled) {
            for (TridentTrajectory t : TridentDetection.getTrajectories()) {
                if (t.isExpired()) continue;
                drawPath(stack, lines, t.points, t.targetPosition, t.targetsPlayer, t.getFadeOpacity());
            }
        }

        if (DodgerClient.CONFIG.evokerDebugEnabled) {
            for (EvokerTrajectory t : EvokerDetection.getTrajectories()) {
                if (t.isExpired()) continue;
                drawPath(stack, lines, t.points, t.targetPosition, t.targetsPlayer, t.getFadeOpacity());
            }
        }

        if (DodgerClient.CONFIG.vexDebugEnabled) {
            for (VexTrajectory t : VexDetection.getTrajectories()) {
                // Only charging or attacking vexes are shown.
                if (t.isExpired() || !t.isAttacking()) continue;
                drawBox(stack, lines, t.getHitBox(), t.targetsPlayer(), t.getFadeOpacity());
                // An empty point list adds no point boxes, so each vex shows its hit box plus one
                // impact box.
                drawPath(stack, lines, List.of(), t.getTargetPosition(), t.targetsPlayer(), t.getFadeOpacity());
            }
        }

        if (DodgerClient.CONFIG.shulkerDebugEnabled) {
            for (ShulkerTrajectory t : ShulkerDetection.getTrajectories()) {
                if (t.isExpired()) continue;
                drawBox(stack, lines, t.getHitBox(), t.targetsPlayer(), t.getFadeOpacity());
                // For a bullet that misses the player, ShulkerDetection sets the collision point
                // to the bullet's own position, so this box then sits on the bullet.
                drawPath(stack, lines, List.of(), t.getCollisionPoint(), t.targetsPlayer(), t.getFadeOpacity());
            }
        }

        if (DodgerClient.CONFIG.witchDebugEnabled) {
            class_243 playerPos = Compat.pos(client.field_1724);
            for (PotionImpact pi : WitchTracker.getActiveImpacts()) {
                if (pi.isExpired()) continue;
                // A splash reaches the player when it lands within the splash radius, horizontally.
                double dx = playerPos.field_1352 - pi.impactPoint.field_1352;
                double dz = playerPos.field_1350 - pi.impactPoint.field_1350;
                // Height is ignored, so a splash landing well above or below the player still
                // counts as reaching them and is drawn red.
                boolean reachesPlayer = Math.sqrt(dx * dx + dz * dz) < WitchTracker.SPLASH_RADIUS;
                drawPath(stack, lines, pi.trajectoryPoints, pi.impactPoint, reachesPlayer, pi.getFadeOpacity());
            }
        }

        if (DodgerClient.CONFIG.ghastDebugEnabled) {
            for (FireballImpact fi : GhastTracker.getActiveImpacts()) {
                if (fi.isExpired()) continue;
                drawPath(stack, lines, fi.trajectoryPoints, fi.impactPoint, fi.targetsPlayer, fi.getFadeOpacity());
            }
        }

        if (DodgerClient.CONFIG.blazeDebugEnabled) {
            for (FireballImpact fi : BlazeTracker.getActiveImpacts()) {
                // Blaze fireballs also wait for isOldEnoughToRender, so predictions that are too
                // young are skipped.
                if (fi.isExpired() || !fi.isOldEnoughToRender()) continue;
                drawPath(stack, lines, fi.trajectoryPoints, fi.impactPoint, fi.targetsPlayer, fi.getFadeOpacity());
            }
        }

        // Debug fire marker: an outline around each fire block
        for (class_2338 pos : FireDebugTracker.getDetectedFireBlocks()) {
            // Fire outlines span the whole block, from its corner to corner + 1. They are always
            // orange and fully opaque, never faded, and have no per-type toggle.
            class_761.method_22980(stack, lines, pos.method_10263(), pos.method_10264(), pos.method_10260(),
                pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1, 1.0f, 0.5f, 0.0f, 1.0f);
        }

        stack.method_22909();
        consumers.method_22993();
    }

    /**
     * A small box on each recorded point and a larger one at the predicted impact. Points may be
     * null.
     */
    private static void drawPath(class_4587 stack, class_4588 lines, List<class_243> points, class_243 impact,
                                 boolean targetsPlayer, float alpha) {
        if (points != null) {
            for (class_243 p : points) {
                drawBox(stack, lines, new class_238(p, p).method_1014(POINT_HALF_SIZE), targetsPlayer, alpha);
            }
        }
        if (impact != null) {
            drawBox(stack, lines, new class_238(impact, impact).method_1014(IMPACT_HALF_SIZE), targetsPlayer, alpha);
        }
    }

    /**
     * The blue part is always 0, and alpha is the caller's fade opacity from 0 to 1.
     */
    private static void drawBox(class_4587 stack, class_4588 lines, class_238 box, boolean targetsPlayer, float alpha) {
        // Red when aimed at the player, yellow otherwise.
        float green = targetsPlayer ? 0.0f : 1.0f;
        class_761.method_22980(stack, lines, box.field_1323, box.field_1322, box.field_1321,
            box.field_1320, box.field_1325, box.field_1324, 1.0f, green, 0.0f, alpha);
    }
}
