package com.elnora;

import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Represents a predicted evoker fang impact trajectory (straight-line segments)
 */
@Environment(EnvType.CLIENT)
class EvokerTrajectory {
    public final UUID evokerUuid;
    public final List<class_243> points; // sampled straight-line points from evoker eye to target
    public final class_243 targetPosition; // where the fangs will appear (player position expected)
    public final boolean targetsPlayer;
    public final long creationTime;

    public EvokerTrajectory(UUID evokerUuid, List<class_243> points, class_243 targetPosition, boolean targetsPlayer, long creationTime) {
        this.evokerUuid = evokerUuid;
        this.points = points;
        this.targetPosition = targetPosition;
        this.targetsPlayer = targetsPlayer;
        this.creationTime = creationTime;
    }

    /**
     * Wall-clock milliseconds, so the age keeps growing while the game is paused.
     */
    public boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        return (currentTime - creationTime) > 3000;
    }

    /**
     * Opacity is 1 for the first 2000 ms, then falls linearly to 0 at 3000 ms, the same moment
     * isExpired turns true. For example, age 2500 gives 0.5.
     */
    public float getFadeOpacity() {
        long currentTime = System.currentTimeMillis();
        long age = currentTime - creationTime;
        if (age >= 3000) return 0.0f;
        if (age <= 2000) return 1.0f;
        return 1.0f - ((age - 2000) / 1000.0f);
    }
}
