package com.elnora;

import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Represents a predicted splash potion impact location
 */
@Environment(EnvType.CLIENT)
class PotionImpact {
    public final UUID potionUuid;
    public final class_243 impactPoint;
    /**
     * Boxed, so it can be null; check before unboxing.
     */
    public final Double etaMs;
    /**
     * Milliseconds from System.currentTimeMillis. Both expiry and fade measure age from this.
     */
    public final long creationTime;
    public final List<class_243> trajectoryPoints;

    public PotionImpact(UUID potionUuid, class_243 impactPoint, Double etaMs, long creationTime, List<class_243> trajectoryPoints) {
        this.potionUuid = potionUuid;
        this.impactPoint = impactPoint;
        this.etaMs = etaMs;
        this.creationTime = creationTime;
        this.trajectoryPoints = trajectoryPoints;
    }

    /**
     * Checks if this impact prediction has expired
     */
    public boolean isExpired() {
        // Expiry needs an age strictly over 3000 ms, while the fade is already 0 at 3000 ms. So an
        // impact exactly 3000 ms old is not expired but draws invisible.
        long currentTime = System.currentTimeMillis();
        return (currentTime - creationTime) > 3000; // 3 second buffer before disappearing
    }

    /**
     * Gets current fade opacity based on age (1.0 = full opacity, 0.0 = invisible)
     */
    public float getFadeOpacity() {
        // A creation time in the future gives a negative age, which returns full opacity.
        long age = System.currentTimeMillis() - creationTime;
        if (age >= 3000) return 0.0f;
        if (age <= 2000) return 1.0f;
        // Linear fade over the last second. For example, age 2500 gives 1 - 500/1000 = 0.5.
        return 1.0f - ((age - 2000) / 1000.0f);
    }
}
