/*
 * Builds straight-line fang predictions from every living evoker within 48 blocks toward the
 * player, but only while a fang entity is already close; otherwise it empties them. Each call
 * merges unexpired older predictions with fresh ones, then replaces the shared static map, keyed
 * by evoker UUID. Other code reads copies through getTrajectories and can empty the map with
 * clearTrajectories.
 */
package com.elnora;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1564;
import net.minecraft.class_1657;
import net.minecraft.class_1669;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Predicts and records evoker fang trajectories (straight-line segments, no gravity).
 */
@Environment(EnvType.CLIENT)
public class EvokerDetection {
    private static final Map<UUID, EvokerTrajectory> active = new HashMap<>();
    private static final double RANGE = 48.0;

    public static void detect(class_310 client) {
        class_638 world = client.field_1687;
        class_746 player = client.field_1724;
        if (world == null || player == null) return;

        if (!isImminent(world, player)) {
            active.clear();
            return; // stop predicting when not imminent
        }

        // find living evokers in range
        List<class_1564> evokers = world.method_8390(
            class_1564.class,
            player.method_5829().method_1014(RANGE),
            class_1309::method_5805
        );

    // Unexpired entries are copied first, so an evoker that has left range keeps its old line
    // until it expires after 3000 ms. Any evoker still in range overwrites its entry below.
    Map<UUID, EvokerTrajectory> newMap = new HashMap<>();
        // keep non-expired existing
        for (EvokerTrajectory ex : active.values()) {
            if (!ex.isExpired()) newMap.put(ex.evokerUuid, ex);
        }

        for (class_1564 e : evokers) {
            UUID id = e.method_5667();
            // The start is the evoker position lifted by method_5751. The end is the centre of the
            // player's bounding box.
            class_243 start = Compat.pos(e).method_1031(0, e.method_5751(), 0);
            class_243 end = player.method_5829().method_1005();

            // create straight-line sampled trajectory
            int segments = 12;
            // Twelve segments give 13 points at t = 0, 1/12, ... 1. For example, i = 6 gives t =
            // 0.5, the midpoint.
            List<class_243> pts = new ArrayList<>(segments + 1);
            for (int i = 0; i <= segments; i++) {
                double t = (double) i / segments;
                class_243 p = new class_243(
                    start.field_1352 + (end.field_1352 - start.field_1352) * t,
                    start.field_1351 + (end.field_1351 - start.field_1351) * t,
                    start.field_1350 + (end.field_1350 - start.field_1350) * t
                );
                pts.add(p);
            }

            boolean targetsPlayer = true; // assume targeted  
            // Every in-range evoker gets a new timestamp on each call, so its prediction only
            // expires once it has been out of range for 3000 ms.
            long created = System.currentTimeMillis();
            newMap.put(id, new EvokerTrajectory(id, pts, end, targetsPlayer, created));
        }

        // replace active with new map
        active.clear();
        active.putAll(newMap);
    }

    /**
     * Returns true if any evoker fangs are actively present within 4 blocks of the player.
     */
    private static boolean isImminent(class_1937 world, class_1657 player) {
        double range = 4.0; 
        // Collect nearby fangs within range
        List<class_1669> nearby = world.method_8390(
            class_1669.class,
            player.method_5829().method_1014(range),
            f -> true
        );

        // Check each fang entity for active state
        for (class_1669 f : nearby) {
            double dx = f.method_23317() - player.method_23317();
            double dz = f.method_23321() - player.method_23321();
            double distXZ = Math.sqrt(dx * dx + dz * dz);
            int age = f.field_6012;
            // Fires when a fang is within 2.2 blocks horizontally and its field_6012 is from 4 to
            // 20. A fang 1.5 blocks away with value 10 qualifies.
            if (distXZ <= 2.2 && age >= 4 && age <= 20) {
                return true;
            }
            // Any fang whose box, grown by 0.1, touches the player's box also counts, regardless
            // of the age test.
            if (f.method_5829().method_1014(0.1).method_994(player.method_5829())) {
                return true;
            }
        }
        return false;
    }

    public static List<EvokerTrajectory> getTrajectories() {
        return new ArrayList<>(active.values());
    }

    public static void clearTrajectories() {
        active.clear();
    }
}
