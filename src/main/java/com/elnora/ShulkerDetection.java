package com.elnora;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1678;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Keeps one trajectory per live shulker bullet. Bullets fly straight, so each prediction is one
 * segment along the current velocity.
 */
@Environment(EnvType.CLIENT)
public class ShulkerDetection {
    private static final Map<UUID, ShulkerTrajectory> activeTrajectories = new HashMap<>();
    /**
     * Half-width of the search around the player's box. A bullet in the set but beyond this is
     * found by no query and is dropped this tick.
     */
    private static final double RANGE = 96.0;
    /**
     * The segment ends at position + 60 × velocity. For example, 0.5 blocks per tick reaches 30
     * blocks ahead.
     */
    private static final int MAX_TICKS_AHEAD = 60; // ~3 seconds

    public static void detect(class_310 client, Set<UUID> activeBullets) {
        // Without a world or player, the previous trajectories are kept, not cleared.
        if (client.field_1687 == null || client.field_1724 == null) return;

        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;

        // Same 0.2 margin as the arrow and trident predictions, so near misses count as hits.
        class_238 playerBox = player.method_5829().method_1014(0.2);

        // Only bullets in the current set are kept, so one that hit or died is no longer dodged.
        Map<UUID, ShulkerTrajectory> newTrajectories = new HashMap<>();
        for (UUID bulletUuid : activeBullets) {
            // One world query per UUID. The filter also drops bullets that are no longer alive.
            List<class_1678> bullets = world.method_8390(
                class_1678.class,
                player.method_5829().method_1014(RANGE),
                bullet -> bullet.method_5667().equals(bulletUuid) && bullet.method_5805()
            );

            for (class_1678 bullet : bullets) {
                class_243 currentPos = Compat.pos(bullet);
                class_243 velocity = bullet.method_18798();
                class_243 end = currentPos.method_1019(velocity.method_1021(MAX_TICKS_AHEAD));
                // A null result means the segment misses the grown box.
                class_243 hit = ArrowDetection.segmentAabbIntersection(currentPos, end, playerBox);

                // Without a hit, the collision point falls back to the bullet's position.
                newTrajectories.put(bulletUuid, new ShulkerTrajectory(
                    bulletUuid,
                    currentPos,
                    velocity,
                    bullet.method_5829(),
                    hit != null,
                    hit != null ? hit : currentPos,
                    System.currentTimeMillis()
                ));
            }
        }

        // The map is replaced whole, so an empty activeBullets set clears every trajectory.
        activeTrajectories.clear();
        activeTrajectories.putAll(newTrajectories);
    }

    public static List<ShulkerTrajectory> getTrajectories() {
        // Returns a copy, so callers can iterate while detect replaces the map.
        return new ArrayList<>(activeTrajectories.values());
    }

    public static void clear() {
        activeTrajectories.clear();
    }
}
