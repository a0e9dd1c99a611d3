package com.elnora;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;

/**
 * Stores and updates Debug information for fire detection.
 */

@Environment(EnvType.CLIENT)
public class FireDebugTracker {

    /**
     * The sphere of radius 12 is tested inside a 25×25×25 cube of 15625 positions. Offsets whose
     * squared length exceeds 144 are skipped.
     */
    private static final int SCAN_RADIUS = 12;

    private static final Set<class_2338> detectedFireBlocks = new HashSet<>();

    private FireDebugTracker() {}

    /**
     * Debug logic for detecting fire blocks in a radius around the player.
     * @param client Minecraft client instance.
     */
    public static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) {
            // Cleared here so positions from a previous world are not reported.
            detectedFireBlocks.clear();
            return;
        }

        // Only scan every 5 ticks
        if (client.field_1687.method_8510() % 5 != 0) {
            return;
        }

        class_1937 world = client.field_1687;
        class_2338 playerPos = client.field_1724.method_24515();
        class_2338.class_2339 mutable = new class_2338.class_2339();

        // Cleared before each scan, so the set holds exactly the result of the latest scan.
        detectedFireBlocks.clear();

        int px = playerPos.method_10263();
        int py = playerPos.method_10264();
        int pz = playerPos.method_10260();

        for (int dx = -SCAN_RADIUS; dx <= SCAN_RADIUS; dx++) {
            for (int dy = -SCAN_RADIUS; dy <= SCAN_RADIUS; dy++) {
                for (int dz = -SCAN_RADIUS; dz <= SCAN_RADIUS; dz++) {
                    if ((dx * dx) + (dy * dy) + (dz * dz) > SCAN_RADIUS * SCAN_RADIUS) {
                        continue;
                    }

                    mutable.method_10103(px + dx, py + dy, pz + dz);
                    class_2680 state = world.method_8320(mutable);
                    if (isFire(state)) {
                        // The cursor is reused for every position, so it is not added to the set
                        // itself.
                        detectedFireBlocks.add(mutable.method_10062());
                    }
                }
            }
        }
    }

    /**
     * Get the set of detected fire blocks for debugging.
     * @return Unmodifiable set of fire block positions.
     */
    public static Set<class_2338> getDetectedFireBlocks() {
        // A read-only view, not a copy, so holders see the next scan's clear and refill.
        return Collections.unmodifiableSet(detectedFireBlocks);
    }

    /**
     * Check if a given block state is fire.
     * @param state Block state to check.
     * @return True if the block state is fire, false otherwise.
     */
    private static boolean isFire(class_2680 state) {
        // Either of the two block kinds counts as fire.
        return state.method_27852(class_2246.field_10036) || state.method_27852(class_2246.field_22089);
    }
}
