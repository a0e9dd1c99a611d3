package com.elnora;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1634;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class VexTracker {
    /**
     * Kept across ticks; entries leave only by pruning or when the feature or mode check turns
     * off.
     */
    private static final Set<UUID> aggressiveVexes = new HashSet<>();
    private static final double DETECTION_RANGE = 64.0; // blocks

    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) return;

        // If neither the detection overlay nor dodge are enabled, clear state and do nothing.
        if (!DodgerClient.CONFIG.vexDodgeEnabled && !DodgerClient.CONFIG.vexDebugEnabled) {
            aggressiveVexes.clear();
            // ensure dodger internal session is cleared too
            VexDodger.clear();
            return;
        }

        // Only allow dodging / detection when a current game mode is known and passes the mode check.
        if (client.field_1761 == null || client.field_1761.method_2920() == null ||
                !client.field_1761.method_2920().method_8388()) {
            aggressiveVexes.clear();
            VexDodger.clear();
            return;
        }

        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;

        // Find all living vexes in range
        List<class_1634> allVexes = world.method_8390(
                class_1634.class,
                player.method_5829().method_1014(DETECTION_RANGE),
                class_1309::method_5805
        );

        // Debug: Every 300 ticks, log vexes found
        if (world.method_8510() % 300 == 0 && !allVexes.isEmpty()) {
            DodgerClient.LOGGER.debug("Found {} vexes in range", allVexes.size());
        }

        // Drop vexes that are dead, gone or out of range from the aggressive list
        aggressiveVexes.removeIf(uuid -> {
            List<class_1634> matching = world.method_8390(
                    class_1634.class,
                    player.method_5829().method_1014(DETECTION_RANGE),
                    e -> e.method_5667().equals(uuid)
            );
            for (class_1634 vex : matching) {
                if (vex.method_5805() && vex.method_5858(player) <= DETECTION_RANGE * DETECTION_RANGE) return false;
            }
            return true;
        });

        // Check each vex
        allVexes.forEach(vex -> {
            if (isTargetingPlayer(vex, player)) {
                aggressiveVexes.add(vex.method_5667());
            }
        });

        // Call detection and dodging only when vexDodge is enabled and the mode check passed above.
        if (DodgerClient.CONFIG.vexDodgeEnabled) {
            // Detection runs before the dodger, which reads VexDetection.getTrajectories().
            VexDetection.detect(client, aggressiveVexes);
            VexDodger.tick(client);
        }
    }

    private static boolean isTargetingPlayer(class_1634 vex, class_1657 player) {
        class_1309 target = vex.method_5968();
        if (target != null && target.equals(player)) return true;
        if (vex.method_6510() && vex.method_6057(player)) return true;
        // 256 is 16 squared, so this applies within 16 blocks.
        if (vex.method_6057(player) && vex.method_5858(player) <= 256.0) return true;
        return false;
    }

    public static Set<UUID> getAggressiveVexes() {
        // Returns a copy; changes by callers do not reach the tracked set.
        return new HashSet<>(aggressiveVexes);
    }
}
