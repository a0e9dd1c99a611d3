/*
 * Holds one immutable snapshot of a vex: its identity, position, velocity, hitbox, attack and
 * targeting flags, target position and creation time. The dodger reads targetsPlayer, the position
 * and the velocity to choose a sideways dodge. isExpired measures a snapshot's age against a
 * five-second window.
 */
package com.elnora;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_238;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public class VexTrajectory {
    private final UUID vexUuid;
    private final class_243 vexPosition;
    private final class_243 vexVelocity;
    private final class_238 hitBox;
    private final boolean isAttacking;
    private final boolean targetsPlayer;
    private final class_243 targetPosition;
    /**
     * Must come from System.currentTimeMillis, the clock isExpired compares it against; a value
     * from another clock would make expiry meaningless.
     */
    private final long creationTime;

    private static final long EXPIRY_TIME_MS = 5000; // 5 seconds

    public VexTrajectory(UUID vexUuid, class_243 vexPosition, class_243 vexVelocity,
                         class_238 hitBox, boolean isAttacking, boolean targetsPlayer,
                         class_243 targetPosition, long creationTime) {
        this.vexUuid = vexUuid;
        this.vexPosition = vexPosition;
        this.vexVelocity = vexVelocity;
        this.hitBox = hitBox;
        this.isAttacking = isAttacking;
        this.targetsPlayer = targetsPlayer;
        this.targetPosition = targetPosition;
        this.creationTime = creationTime;
    }

    public UUID getVexUuid() { return vexUuid; }
    public class_243 getVexPosition() { return vexPosition; }
    public class_243 getVexVelocity() { return vexVelocity; }
    public class_238 getHitBox() { return hitBox; }
    public boolean isAttacking() { return isAttacking; }
    public boolean targetsPlayer() { return targetsPlayer; }
    public class_243 getTargetPosition() { return targetPosition; }

    /**
     * The comparison is strict: a snapshot created at 1000 ms is still live at 6000 ms and expires
     * at 6001 ms.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - creationTime > EXPIRY_TIME_MS;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public float getFadeOpacity() {
        // Always return full opacity (no fading)
        return 1.0f;
    }
}
