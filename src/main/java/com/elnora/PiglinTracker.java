package com.elnora;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_4836;

/**
 * Piglin scanner that feeds nearby piglins to ArrowDetection and AutoDodger.
 * Tracks class_4836 instances.
 */
@Environment(EnvType.CLIENT)
public class PiglinTracker {
    /**
     * UUIDs of piglins judged to be targeting the player. Each tick prunes the set before adding
     * to it.
     */
    private static final Set<UUID> aggressivePiglins = new HashSet<>();
    private static final double DETECTION_RANGE = 64.0;

    /**
     * Scans for piglins within 64 blocks, maintains aggressive set, and delegates to arrow prediction/dodging.
     */
    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) return;
        // ArrowDetection and AutoDodger are shared with the other arrow trackers, and detection
        // already skips piglin arrows, so turning piglin dodging off clears only this set.
        if (!DodgerClient.CONFIG.piglinDodgeEnabled) {
            aggressivePiglins.clear();
            return;
        }
        // When this condition on field_1761 fails, everything is cleared just as if the feature
        // were off.
        if (client.field_1761 == null || client.field_1761.method_2920() == null
                || !client.field_1761.method_2920().method_8388()) {
            aggressivePiglins.clear();
            ArrowDetection.clearTrajectories();
            AutoDodger.clear();
            return;
        }
        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;

        List<class_4836> allPiglins = world.method_8390(class_4836.class,
                player.method_5829().method_1014(DETECTION_RANGE),
                piglin -> piglin.method_5805()
        );

        // Logs only on world ticks that are multiples of 300.
        if (world.method_8510() % 300 == 0 && !allPiglins.isEmpty()) {
            DodgerClient.LOGGER.debug("Found {} piglins in range", allPiglins.size());
        }

        // An entry is removed if its piglin is not found in the box, fails method_5805, or is more
        // than 64 blocks away (4096 squared).
        aggressivePiglins.removeIf(uuid -> {
            List<class_4836> found = world.method_8390(class_4836.class,
                    player.method_5829().method_1014(DETECTION_RANGE),
                    e -> e.method_5667().equals(uuid));
            if (!found.isEmpty()) {
                class_4836 piglin = found.iterator().next();
                return !piglin.method_5805() || piglin.method_5858(player) > DETECTION_RANGE * DETECTION_RANGE;
            }
            return true;
        });

        world.method_8390(class_4836.class,
                player.method_5829().method_1014(DETECTION_RANGE),
                piglin -> piglin.method_5805()
        ).forEach(piglin -> {
            if (isTargetingPlayer(piglin, player)) {
                aggressivePiglins.add(piglin.method_5667());
            }
        });

        // PillagerTracker makes these same two calls, so with both trackers ticking they run twice
        // per tick.
        ArrowDetection.detectArrows(client);
        AutoDodger.tick(client);
    }

    /**
     * Checks whether a piglin is locked onto the player either by AI target or close proximity aggression.
     */
    private static boolean isTargetingPlayer(class_4836 piglin, class_1657 player) {
        // Any one test is enough. The last one uses 256.0, which is 16 blocks squared.
        class_1309 target = piglin.method_5968();

        if (target != null && target.equals(player)) {
            return true;
        }

        if (piglin.method_6510() && piglin.method_6057(player)) {
            return true;
        }

        if (piglin.method_6057(player) && piglin.method_5858(player) <= 256.0) {
            return true;
        }

        return false;
    }

    /** @return whether the piglin with the given UUID is currently considered aggressive/targeting the player. */
    public static boolean isPiglinAggressive(UUID piglinUuid) {
        return aggressivePiglins.contains(piglinUuid);
    }

    /** @return snapshot copy of all currently aggressive piglin UUIDs. */
    public static Set<UUID> getAggressivePiglins() {
        return new HashSet<>(aggressivePiglins);
    }
}
