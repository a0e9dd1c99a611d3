/*
 * Per-tick driver for shulker bullet dodging. With no interaction manager, no game mode, or a
 * failing mode check, it clears its own set, ShulkerDetection and ShulkerDodger. With the config
 * flag off, it clears only its set. Otherwise it rebuilds the set of live bullet UUIDs within 96
 * blocks, then runs detection before the dodger so the dodger sees this tick's trajectories.
 */
package com.elnora;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1678;
import net.minecraft.class_1937;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class ShulkerTracker {
    /**
     * Rebuilt from scratch each enabled tick, so it holds only bullets seen this tick.
     */
    private static final Set<UUID> activeBullets = new HashSet<>();
    private static final double RANGE = 96.0;

    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) return;
        if (client.field_1761 == null || client.field_1761.method_2920() == null ||
            !client.field_1761.method_2920().method_8388()) {
            activeBullets.clear();
            ShulkerDetection.clear();
            ShulkerDodger.clear();
            return;
        }

        if (!DodgerClient.CONFIG.shulkerDodgeEnabled) {
            activeBullets.clear();
            return;
        }

        class_1937 world = client.field_1687;
        class_1657 player = client.field_1724;

        activeBullets.clear();
        world.method_8390(class_1678.class,
                player.method_5829().method_1014(RANGE),
                bullet -> bullet.method_5805())
                .forEach(bullet -> activeBullets.add(bullet.method_5667()));

        ShulkerDetection.detect(client, activeBullets);
        ShulkerDodger.tick(client);
    }

    public static Set<UUID> getActiveBullets() {
        // Returns a copy, so callers cannot change the tracked set.
        return new HashSet<>(activeBullets);
    }
}
