package com.elnora;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1551;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_310;

/**
 * Tracks aggressive drowned with tridents
 */
@Environment(EnvType.CLIENT)
public class DrownedTracker {
    /**
     * Holds UUIDs rather than entities, so each entry is matched against a fresh lookup every
     * tick. Cleared whenever both drowned flags are off or the game-mode check fails.
     */
    private static final Set<UUID> aggressiveDrowned = new HashSet<>();
    private static final double DETECTION_RANGE = 64.0;
    
    /**
     * Called each tick to update drowned tracking state.
     */
    public static void tick(class_310 client) {
        // Without a world and a player nothing can be looked up, so tracked state is left
        // untouched.
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        // Require feature to be enabled on client
        if (!DodgerClient.CONFIG.drownedDodgeEnabled && !DodgerClient.CONFIG.drownedDebugEnabled) {
            // All three drowned trackers are reset together, so no stale trajectory or dodge
            // session is left over when a flag is turned back on.
            aggressiveDrowned.clear();
            TridentDetection.clearTrajectories();
            TridentDodger.clear();
            return;
        }

        // Only run in a survival-like game mode
        if (client.field_1761 == null || client.field_1761.method_2920() == null ||
            !client.field_1761.method_2920().method_8388()) {
            aggressiveDrowned.clear();
            TridentDetection.clearTrajectories();
            TridentDodger.clear();
            return;
        }

        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;

        // Detect drowned within range
        List<class_1551> nearbyDrowned = world.method_8390(
            class_1551.class,
            player.method_5829().method_1014(DETECTION_RANGE),
            class_1309::method_5805
        );

        // Debug logging
        if (world.method_8510() % 300 == 0 && !nearbyDrowned.isEmpty()) {
            DodgerClient.LOGGER.debug("Found {} drowned in range", nearbyDrowned.size());
        }

        // Drop entries that are alive and in range (they are re-evaluated below) or no longer present
        aggressiveDrowned.removeIf(uuid -> {
            // Only the first match is checked. The UUID is kept only when that drowned passes the
            // alive check and lies inside the distance sphere; a missing entity is dropped.
            for (class_1551 d : world.method_8390(
                    class_1551.class,
                    player.method_5829().method_1014(DETECTION_RANGE),
                    e -> e.method_5667().equals(uuid))) {
                // The distance is squared, so it is compared with 64 * 64 = 4096. The box query
                // alone reaches corners farther than 64 blocks away.
                return d.method_5805() && d.method_5858(player) <= DETECTION_RANGE * DETECTION_RANGE;
            }
            return true;
        });

        // Add new aggressive drowned (check for trident in hand or target acquired)
        world.method_8390(
            class_1551.class,
            player.method_5829().method_1014(DETECTION_RANGE),
            class_1309::method_5805
        ).forEach(d -> {
            // Entries are only ever added here. A drowned that stops qualifying stays listed for
            // as long as it is alive and in range.
            if (isTargetingPlayer(d, player)) {
                aggressiveDrowned.add(d.method_5667());
            }
        });

        // Once nearby drowned are identified, try to detect tridents.
        TridentDetection.detectTridents(client);

        // Then run dodger which consumes active trajectories.
        TridentDodger.tick(client);
    }
    
    /**
     * Check if drowned is targeting the player with a ranged attack
     */
    private static boolean isTargetingPlayer(class_1551 drowned, class_1657 player) {
        class_1309 target = drowned.method_5968();
        // A trident in either hand counts.
        boolean holdingTrident = (drowned.method_6047().method_31574(class_1802.field_8547) ||
                drowned.method_6079().method_31574(class_1802.field_8547));

        if (!holdingTrident) return false;

        // Prefer explicit targeted case
        if (target != null && target.equals(player)) return true;

        // Fallback: attacking or visible nearby
        if (drowned.method_6510() && drowned.method_6057(player)) return true;
        // 256 is 16 squared. This branch needs only line of sight, not an attack state.
        if (drowned.method_6057(player) && drowned.method_5858(player) <= 256.0) return true; // within 16 blocks

        return false;
    }
    
    /**
     * Gets the set of currently aggressive drowned UUIDs
     */
    public static Set<UUID> getAggressiveDrowned() {
        // Returns a copy, so callers may iterate while tick changes the set.
        return new HashSet<>(aggressiveDrowned);
    }
}
