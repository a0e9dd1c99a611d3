package com.elnora;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1640;
import net.minecraft.class_1657;
import net.minecraft.class_1686;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * Tracks witches by checking AI targets and predicts potion splash locations
 * by stepping each thrown potion's motion forward.
 */
@Environment(EnvType.CLIENT)
public class WitchTracker {

    // Track witches that are actively targeting the player
    private static final Set<UUID> aggressiveWitches = new HashSet<>();

    // Configuration constants
    private static final double DETECTION_RANGE = 64.0;  // Block radius for witch detection
    // Minecraft potion physics constants
    private static final double GRAVITY = 0.05;  // Blocks per tick squared
    /**
     * The drag is spread over substeps as 0.99^(1/4) each, so four substeps multiply the speed by
     * 0.99 per tick.
     */
    private static final double DRAG = 0.99;     // Air resistance per tick
    private static final int    MAX_TICKS_AHEAD = 60; // ~3.0s lookahead
    /**
     * With 60 ticks this gives 240 substeps of 0.25 tick each.
     */
    private static final int SUBSTEPS_PER_TICK = 4;      // fixed substeps per game tick
    public static final double SPLASH_RADIUS = 4.0; // Area of effect radius to consider
    
    // Track potion projectiles and their predicted impact points
    private static final Map<UUID, PotionImpact> activePotions = new HashMap<>();

    private static final double EPS = 1e-6;
    
    // Main tick method
    // 1. Without world or player, does nothing
    // 2. Outside survival-like game modes, resets all tracking and the dodger
    // 3. Otherwise drops stale witches and records those targeting the player
    // 4. Tracks witch potions and predicts their splash points (debug or dodge enabled)
    // 5. Runs the dodger on the active impacts when dodging is enabled
    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) return;
        // Leaving survival-like modes wipes witches, potions and the dodger session, so nothing
        // stale carries back.
        if (client.field_1761 == null || client.field_1761.method_2920() == null || !client.field_1761.method_2920().method_8388()) {
            aggressiveWitches.clear();
            activePotions.clear();
            WitchDodger.clear();
            return;
        }
        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;
        List<class_1640> allWitches = world.method_8390(
            class_1640.class,
            player.method_5829().method_1014(DETECTION_RANGE),
            class_1309::method_5805
        );

        // Logs once every 300 world ticks.
        if (world.method_8510() % 300 == 0) {
            if (!allWitches.isEmpty()) {
                DodgerClient.LOGGER.debug("Found {} witches in range", allWitches.size());
            }
        }
        
        // Remove witches that are no longer valid
        aggressiveWitches.removeIf(uuid -> {
            List<class_1640> found = world.method_8390(
                class_1640.class,
                player.method_5829().method_1014(DETECTION_RANGE),
                entity -> entity.method_5667().equals(uuid)
            );
            if (found.isEmpty()) return true;
            
            class_1640 w = found.get(0);
            return !w.method_5805() || w.method_5858(player) > DETECTION_RANGE * DETECTION_RANGE;
        });
        
        
        // Witches are only added here. A witch that stops targeting stays in the set until the
        // removal above drops it.
        world.method_8390(
            class_1640.class,
            player.method_5829().method_1014(DETECTION_RANGE),
            class_1309::method_5805
        ).forEach(witch -> {
            // Check if witch is targeting the player
            if (isTargetingPlayer(witch, player)) {
                aggressiveWitches.add(witch.method_5667());
            }
        });
        
        // Detect and track potion projectiles for debug and/or dodging
        if (DodgerClient.CONFIG.witchDebugEnabled || DodgerClient.CONFIG.witchDodgeEnabled) {
            detectPotions(client);
        }

        // Dodging
        if (DodgerClient.CONFIG.witchDodgeEnabled) {
            WitchDodger.tick(client, getActiveImpacts());
        }
    }
    
    /**
     * Checks if a witch is actively targeting the player using AI target → attacking state → line-of-sight/distance.
     */
    private static boolean isTargetingPlayer(class_1640 witch, class_1657 player) {
        // Prefer the witch's current attack target if available
        class_1309 target = witch.method_5968();
        if (target != null && target.equals(player)) {
            return true;
        }

        // If the witch is attacking, accept line of sight
        if (witch.method_6510() && witch.method_6057(player)) {
            return true;
        }

        // If the witch can see the player within generous range
        if (witch.method_6057(player) && witch.method_5858(player) <= 256.0) { // 16 blocks
            return true;
        }

        return false;
    }
    
    /**
     * Detects thrown potion projectiles near the player.
     */
    private static void detectPotions(class_310 client) {
        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;
        
        // Find all witch-thrown potion projectiles in range
        List<class_1686> potions = world.method_8390(
                class_1686.class,
                player.method_5829().method_1014(DETECTION_RANGE),
                p -> p.method_5805() && p.method_24921() instanceof class_1640
        );
        
        Map<UUID, PotionImpact> newMap = new HashMap<>();

        // Keep any in-memory impacts that haven't expired yet (fade out)
        for (PotionImpact pi : activePotions.values()) {
            // Entries for potions no longer in the world survive until isExpired. Live potions
            // below overwrite their entries.
            if (!pi.isExpired()) newMap.put(pi.potionUuid, pi);
        }

        for (class_1686 potion : potions) {
            final UUID id = potion.method_5667();
            PotionImpact existing = activePotions.get(id);
            
            class_243 pos = Compat.pos(potion);
            class_243 vel = potion.method_18798();

            ImpactResult impact = predictImpact(pos, vel, world);
            
            // Store impact point (or current position if no impact predicted)
            class_243 impactPos = impact != null ? impact.point : pos;
            // A null ETA makes the dodger rank this impact by squared distance instead.
            Double etaMs = impact != null ? impact.etaMs : null;
            
            // The first sighting time is preserved across updates.
            long created = existing != null ? existing.creationTime : System.currentTimeMillis();
            
            // Build trajectory points for debug visualization
            List<class_243> points;
            if (existing != null && existing.trajectoryPoints != null) {
                // The list is copied rather than mutated, so older PotionImpact objects keep their
                // own point lists.
                points = new ArrayList<>(existing.trajectoryPoints);
            } else {
                points = new ArrayList<>();
            }
            
            // Add current position if it changed (squared distance)
            if (points.isEmpty() || points.get(points.size() - 1).method_1025(pos) > 0.05) {
                points.add(pos);
            }
            
            newMap.put(id, new PotionImpact(id, impactPos, etaMs, created, points));
        }

        activePotions.clear();
        activePotions.putAll(newMap);
    }

    /**
     * Predicts the impact point of a potion projectile by stepping its motion in substeps
     * until it enters a block with a collision shape.
     */
    private static ImpactResult predictImpact(class_243 startPos, class_243 startVel, class_1937 world) {
        int totalSubsteps = MAX_TICKS_AHEAD * SUBSTEPS_PER_TICK;
        double dt = 1.0 / SUBSTEPS_PER_TICK;

        class_243 pos = startPos;
        class_243 vel = startVel;

        for (int i = 0; i < totalSubsteps; i++) {
            class_243 prev = pos;
            // Position advances with the old velocity before gravity and drag update it. The first
            // substep uses the potion's velocity unchanged.
            pos = pos.method_1019(vel.method_1021(dt));
            vel = vel.method_1031(0, -GRAVITY * dt, 0).method_1021(Math.pow(DRAG, dt));

            // Solid block at the new position?
            class_2338 blockPos = new class_2338(class_3532.method_15357(pos.field_1352),
                    class_3532.method_15357(pos.field_1351), class_3532.method_15357(pos.field_1350));
            // Only the block cell containing the point is tested. Any non-empty collision shape
            // counts, even one that does not cover the point.
            if (!world.method_8320(blockPos).method_26220(world, blockPos).method_1110()) {
                double tTicks = (i + 1) * dt; // convert substep to ticks
                // The ETA is (i + 1) / 4 ticks at 50 ms each. With i = 7 that is 2 ticks, or 100
                // ms.
                return new ImpactResult(pos, tTicks * 50.0); // 50ms per game tick
            }

            // Exactly on a block boundary height
            if (pos.field_1351 <= Math.floor(pos.field_1351)) {
                double tTicks = (i + 1) * dt;
                return new ImpactResult(new class_243(pos.field_1352, Math.floor(pos.field_1351), pos.field_1350), tTicks * 50.0);
            }
        }
        // Returns null for potions still airborne after 60 ticks. The caller then treats the
        // current position as the impact.
        return null; // no impact predicted
    }
    
    
    /**
     * Gets active potion impacts for rendering/avoidance
     */
    public static List<PotionImpact> getActiveImpacts() {
        // The list is a fresh copy, but the PotionImpact objects in it are shared.
        return new ArrayList<>(activePotions.values());
    }

    

    
    /**
     * Public API for AI avoidance system
     */
    public static Set<UUID> getAggressiveWitches() {
        return new HashSet<>(aggressiveWitches);
    }
    
}
