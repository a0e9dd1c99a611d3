/*
 * An immutable snapshot of one shulker bullet: where it was, how it moved, its hit box, whether it
 * is judged to hit the player, and the predicted collision point. isExpired measures wall-clock
 * age from creationTime, and ShulkerDodger skips expired entries.
 */
package com.elnora;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_238;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
public class ShulkerTrajectory {
    private final UUID bulletUuid;
    private final class_243 bulletPosition;
    private final class_243 bulletVelocity;
    private final class_238 hitBox;
    private final boolean targetsPlayer;
    private final class_243 collisionPoint;
    private final long creationTime;
    /**
     * Age in milliseconds after which isExpired reports true.
     */
    private static final long EXPIRY_TIME_MS = 5000;

    public ShulkerTrajectory(UUID bulletUuid, class_243 bulletPosition, class_243 bulletVelocity,
                             class_238 hitBox, boolean targetsPlayer, class_243 collisionPoint, long creationTime) {
        this.bulletUuid = bulletUuid;
        this.bulletPosition = bulletPosition;
        this.bulletVelocity = bulletVelocity;
        this.hitBox = hitBox;
        this.targetsPlayer = targetsPlayer;
        this.collisionPoint = collisionPoint;
        this.creationTime = creationTime;
    }

    public UUID getBulletUuid() { return bulletUuid; }
    public class_243 getBulletPosition() { return bulletPosition; }
    public class_243 getBulletVelocity() { return bulletVelocity; }
    public class_238 getHitBox() { return hitBox; }
    public boolean targetsPlayer() { return targetsPlayer; }
    public class_243 getCollisionPoint() { return collisionPoint; }

    public boolean isExpired() {
        // Strictly greater: an entry created at time T is still live at T + 5000 and expired from
        // T + 5001.
        return System.currentTimeMillis() - creationTime > EXPIRY_TIME_MS;
    }

    public float getFadeOpacity() {
        // Returns 1.0 whatever the entry's age.
        return 1.0f;
    }
}
