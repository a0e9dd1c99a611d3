package com.elnora;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1564;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_310;

/**
 * Tracks aggressive evokers with fangs
 */
@Environment(EnvType.CLIENT)
public class EvokerTracker {
    /**
     * Holds UUIDs rather than entities, so each entry is matched against a fresh lookup every
     * tick. Cleared whenever both evoker flags are off or the game-mode check fails.
     */
    private static final Set<UUID> aggressiveEvokers = new HashSet<>();
    private static final double DETECTION_RANGE = 64.0;
    
    /**
     * Called each tick to update evoker tracking state
     */
    public static void tick(class_310 client) {
        // Without a world and a player nothing can be looked up, so tracked state is left
        // untouched.
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        
        // Must have evoker feature enabled
        if (!DodgerClient.CONFIG.evokerDodgeEnabled && !DodgerClient.CONFIG.evokerDebugEnabled) {
            // All three evoker trackers are reset together, so no stale trajectory or session
            // survives a later re-enable.
            aggressiveEvokers.clear();
            EvokerDetection.clearTrajectories();
            EvokerDodger.clear();
            return;
        }
        
        // Only run in a survival-like game mode
        if (client.field_1761 == null || client.field_1761.method_2920() == null ||
            !client.field_1761.method_2920().method_8388()) {
            aggressiveEvokers.clear();
            EvokerDetection.clearTrajectories();
            EvokerDodger.clear();
            return;
        }
        
        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;
        
        // Detect evokers within range
        List<class_1564> nearbyEvokers = world.method_8390(
            class_1564.class,
            player.method_5829().method_1014(DETECTION_RANGE),
            class_1309::method_5805
        );
        
        // Debug: Log evokers found
        if (world.method_8510() % 300 == 0 && !nearbyEvokers.isEmpty()) {
            DodgerClient.LOGGER.debug("Found {} evokers in range", nearbyEvokers.size());
        }
        
        // Drop entries that are alive and in range (they are re-evaluated below) or no longer present
        aggressiveEvokers.removeIf(uuid -> {
            // Only the first match is checked. The UUID is kept only when that evoker passes the
            // alive check and is within 4096 squared distance (64 blocks); a missing entity is
            // dropped.
            for (class_1564 e : world.method_8390(
                class_1564.class,
                player.method_5829().method_1014(DETECTION_RANGE),
                ent -> ent.method_5667().equals(uuid))) 
            {
                return e.method_5805() && e.method_5858(player) <= DETECTION_RANGE * DETECTION_RANGE;
            }
            return true;
        });
        
        // Add new aggressive evokers
        world.method_8390(
            class_1564.class,
            player.method_5829().method_1014(DETECTION_RANGE),
            class_1309::method_5805
        ).forEach(e -> {
            // Entries are only ever added here. An evoker that stops qualifying stays listed while
            // alive and in range.
            if (isTargetingPlayer(e, player)) {
                aggressiveEvokers.add(e.method_5667());
            }
        });
        
        // Predict fang trajectories
        if (DodgerClient.CONFIG.evokerDebugEnabled || DodgerClient.CONFIG.evokerDodgeEnabled) {
            // Runs before the dodger, so EvokerDodger reads this tick's trajectories.
            EvokerDetection.detect(client);
        }
        
        // Handle dodging
        if (DodgerClient.CONFIG.evokerDodgeEnabled) {
            // With only debug enabled, trajectories are predicted but velocity is never changed.
            EvokerDodger.tick(client);
        }
    }
    
    /**
     * Check if evoker is targeting the player with fangs
     */
    private static boolean isTargetingPlayer(class_1564 e, class_1657 player) {
        // Unlike drowned, no held item is required; any one of the three conditions is enough.
        class_1309 target = e.method_5968();
        
        // Explicitly targeted
        if (target != null && target.equals(player)) {
            return true;
        }
        
        // Attacking and can see the player
        if (e.method_6510() && e.method_6057(player)) {
            return true;
        }
        
        // Check if evoker can see player and is within reasonable range (for magic attacks)
        if (e.method_6057(player) && e.method_5858(player) <= 256.0) { // 16 blocks
            return true;
        }
        
        return false;
    }
    
    /**
     * Gets the set of currently aggressive evoker UUIDs
     */
    public static Set<UUID> getAggressiveEvokers() {
        // Returns a copy, so callers may iterate while tick changes the set.
        return new HashSet<>(aggressiveEvokers);
    }
}
