/*
 * Holds an immutable record of one tracked arrow: its id, its shooter's id, the positions it has
 * passed, a predicted target point, whether it targets the player, and an optional time until
 * impact. The three constructors all lead to the seven-argument one; the shorter ones use the
 * current time as the creation time and null as the impact time. The creation time alone decides
 * isExpired and getFadeOpacity, so both change as time passes even though no field changes. The
 * points list is stored as passed and returned as is, so later changes to it show through.
 */
package com.elnora;

import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1667;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public class ArrowTrajectory {
    private final UUID arrowUuid;
    private final UUID shooterUuid;
    private final List<class_243> trajectoryPoints;
    private final class_243 targetPosition;
    // Wall-clock timestamp when trajectory was created (ms)
    private final long creationTime;
    private final boolean targetsPlayer;
    /**
     * Boxed so it can be null, which means no impact time was given.
     */
    private final Double etaMs;

    public ArrowTrajectory(class_1667 arrow, UUID shooterUuid, List<class_243> trajectoryPoints,
                          class_243 targetPos, boolean targetsPlayer) {
        this(arrow, shooterUuid, trajectoryPoints, targetPos, targetsPlayer, System.currentTimeMillis(), null);
    }

    public ArrowTrajectory(class_1667 arrow, UUID shooterUuid, List<class_243> trajectoryPoints,
                          class_243 targetPos, boolean targetsPlayer, long creationTime) {
        this(arrow, shooterUuid, trajectoryPoints, targetPos, targetsPlayer, creationTime, null);
    }

    /**
     * Only the arrow's UUID is read; the arrow object itself is not kept.
     */
    public ArrowTrajectory(class_1667 arrow, UUID shooterUuid, List<class_243> trajectoryPoints,
                  class_243 targetPos, boolean targetsPlayer, long creationTime, Double etaMs) {
        this.arrowUuid = arrow.method_5667();
        this.shooterUuid = shooterUuid;
        this.trajectoryPoints = trajectoryPoints;
        this.targetPosition = targetPos;
        this.creationTime = creationTime;
        this.targetsPlayer = targetsPlayer;
        this.etaMs = etaMs;
    }

    public UUID getArrowUuid() {
        return arrowUuid;
    }

    public UUID getShooterUuid() {
        return shooterUuid;
    }

    public List<class_243> getTrajectoryPoints() {
        return trajectoryPoints;
    }

    /**
     * Falls back to the constant class_243.field_1353 when no point was recorded.
     */
    public class_243 getStartPosition() {
        return trajectoryPoints.isEmpty() ? class_243.field_1353 : trajectoryPoints.get(0);
    }

    public class_243 getTargetPosition() {
        return targetPosition;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public boolean targetsPlayer() {
        return targetsPlayer;
    }

    public Double getEtaMs() {
        return etaMs;
    }

    /**
     * The test is strictly greater than, so at exactly 3000 ms the record is not yet expired,
     * though getFadeOpacity already returns 0.
     */
    public boolean isExpired() {
        // Keep visible for 3 seconds
        return System.currentTimeMillis() - creationTime > 3000;
    }

    /**
     * Get the fade opacity for this trajectory (0.0 to 1.0)
     * Fades out over the last second before expiring
     */
    public float getFadeOpacity() {
        long age = System.currentTimeMillis() - creationTime;
        if (age >= 3000) {
            return 0.0f; // Fully transparent
        } else if (age <= 2000) {
            return 1.0f; // Fully opaque for first 2 seconds
        } else {
            // Fade from 1.0 to 0.0 over the last 1 second
            float fadeProgress = (age - 2000) / 1000.0f;
            return 1.0f - fadeProgress;
        }
    }
}
