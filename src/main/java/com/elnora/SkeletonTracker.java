/*
 * Each tick, the code keeps a persistent set of skeleton UUIDs judged hostile to the player, then
 * runs the shared ArrowDetection and AutoDodger. A disabled config empties only the set. Failing
 * the game-mode checks also clears shared arrow trajectories and the dodger. Otherwise stale
 * entries are pruned, new targeting skeletons are added, and detection runs before the dodger.
 */
package com.elnora;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1613;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_310;

/**
 * Tracks skeletons that are targeting the player and drives arrow dodging.
 */
@Environment(EnvType.CLIENT)
public class SkeletonTracker {
    /**
     * Unlike the shulker bullet set, entries survive between ticks until pruning removes them.
     */
    private static final Set<UUID> aggressiveSkeletons = new HashSet<>();
    /**
     * Inflates the query box and serves as the sphere radius in pruning, so box corners beyond 64
     * blocks are found but pruned on the next tick.
     */
    private static final double DETECTION_RANGE = 64.0;

    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        // ArrowDetection and AutoDodger are shared with the other arrow trackers, and detection
        // already skips skeleton arrows, so disabling skeleton dodging clears only this set.
        if (!DodgerClient.CONFIG.skeletonDodgeEnabled) {
            aggressiveSkeletons.clear();
            return;
        }

        // The config check runs first, so with skeleton dodging off this branch never clears the
        // shared arrow state.
        if (client.field_1761 == null || client.field_1761.method_2920() == null ||
            !client.field_1761.method_2920().method_8388()) {
            aggressiveSkeletons.clear();
            ArrowDetection.clearTrajectories();
            AutoDodger.clear();
            return;
        }

        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;

        List<class_1613> allSkeletons = world.method_8390(class_1613.class,
            player.method_5829().method_1014(DETECTION_RANGE),
            skeleton -> skeleton.method_5805());

        // Logs at most once per 300 ticks of world time, and only when skeletons were found.
        if (world.method_8510() % 300 == 0 && !allSkeletons.isEmpty()) {
            DodgerClient.LOGGER.debug("Found {} skeletons in range", allSkeletons.size());
        }

        // Each stored UUID gets its own entity query; it is dropped if not found nearby, not
        // alive, or farther than 64 blocks (squared distance over 4096).
        aggressiveSkeletons.removeIf(uuid -> {
            class_1613 skeleton = world.method_8390(class_1613.class,
                player.method_5829().method_1014(DETECTION_RANGE),
                s -> s.method_5667().equals(uuid)
            ).stream().findFirst().orElse(null);

            return skeleton == null || !skeleton.method_5805() || skeleton.method_5858(player) > DETECTION_RANGE * DETECTION_RANGE;
        });

        // Adding is not undone by a later failed targeting check; a skeleton stays in the set
        // while it is alive and within range.
        world.method_8390(class_1613.class,
            player.method_5829().method_1014(DETECTION_RANGE),
            skeleton -> skeleton.method_5805())
            .forEach(skeleton -> {
                if (isTargetingPlayer(skeleton, player)) {
                    aggressiveSkeletons.add(skeleton.method_5667());
                }
            });

        // Runs even when the set is empty, keeping shared arrow trajectories and dodging current.
        ArrowDetection.detectArrows(client);
        AutoDodger.tick(client);
    }

    /**
     * Any of three tests suffices: the skeleton's current target is the player; the method_6510
     * flag plus method_6057 on the player; or method_6057 alone within 16 blocks (squared distance
     * 256).
     */
    private static boolean isTargetingPlayer(class_1613 skeleton, class_1657 player) {
        class_1309 target = skeleton.method_5968();
        if (target != null && target.equals(player)) {
            return true;
        }
        if (skeleton.method_6510() && skeleton.method_6057(player)) {
            return true;
        }
        if (skeleton.method_6057(player) && skeleton.method_5858(player) <= 256) {
            return true;
        }
        return false;
    }

    public static boolean isSkeletonAggressive(UUID skeletonUuid) {
        return aggressiveSkeletons.contains(skeletonUuid);
    }

    public static Set<UUID> getAggressiveSkeletons() {
        // Returns a copy, so callers cannot change the tracked set.
        return new HashSet<>(aggressiveSkeletons);
    }
}
