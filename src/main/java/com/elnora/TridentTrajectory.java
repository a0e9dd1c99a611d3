/*
 * Holds one predicted trident flight: its sampled path points, its predicted impact point, whether
 * it targets the player, and its creation time. The creation time drives both expiry after 3000 ms
 * and a fade used for rendering.
 */
package com.elnora;

import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
class TridentTrajectory {
    public final UUID tridentUuid;
    public final List<class_243> points;
    public final class_243 targetPosition; // predicted impact point
    public final boolean targetsPlayer;
    public final long creationTime;
    public final Double etaMs; // estimated time to impact, may be null

    public TridentTrajectory(UUID tridentUuid, List<class_243> points, class_243 targetPosition, boolean targetsPlayer, long creationTime, Double etaMs) {
        this.tridentUuid = tridentUuid;
        this.points = points;
        this.targetPosition = targetPosition;
        this.targetsPlayer = targetsPlayer;
        this.creationTime = creationTime;
        this.etaMs = etaMs;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - creationTime > 3000; // 3 seconds
    }

    public float getFadeOpacity() {
        long age = System.currentTimeMillis() - creationTime;
        if (age >= 3000) return 0f;
        if (age <= 2000) return 1f;
        // Opacity stays full up to 2000 ms of age and then falls linearly to zero; at 2500 ms this
        // gives 1 - 500/1000 = 0.5.
        return 1f - ((age - 2000) / 1000f); // fade over last second
    }
}
