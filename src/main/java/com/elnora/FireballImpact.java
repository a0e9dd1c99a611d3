package com.elnora;

import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Represents a predicted fireball impact location
 */
@Environment(EnvType.CLIENT)
class FireballImpact {
    public final UUID fireballUuid;
    public final class_243 impactPoint;
    /**
     * Boxed, so it can be null; check before unboxing.
     */
    public final Double etaMs;
    public final long creationTime;
    public final List<class_243> trajectoryPoints;
    public final boolean targetsPlayer;
    public final boolean isReady;
    
    public FireballImpact(UUID fireballUuid, class_243 impactPoint, Double etaMs, long creationTime, List<class_243> trajectoryPoints, boolean targetsPlayer, boolean isReady) {
        this.fireballUuid = fireballUuid;
        this.impactPoint = impactPoint;
        this.etaMs = etaMs;
        this.creationTime = creationTime;
        this.trajectoryPoints = trajectoryPoints;
        this.targetsPlayer = targetsPlayer;
        this.isReady = isReady;
    }
    
    /**
     * Checks if this impact prediction has expired
     */
    public boolean isExpired() {
        long currentTime = System.currentTimeMillis();
        return (currentTime - creationTime) > 3000; // 3 second buffer before disappearing
    }
    
    /**
     * Checks if this impact is old enough to render
     */
    public boolean isOldEnoughToRender() {
        // Rendering starts at 300 ms, and the fade begins at 2000 ms, well before expiry at 3000
        // ms.
        long currentTime = System.currentTimeMillis();
        return (currentTime - creationTime) >= 300; // 300ms
    }
    
    /**
     * Gets current fade opacity based on age (1.0 = full opacity, 0.0 = invisible)
     */
    public float getFadeOpacity() {
        long currentTime = System.currentTimeMillis();
        // For example, age 2250 ms gives fadeProgress 0.25 and opacity 0.75. A negative age, if
        // the clock goes back, yields full opacity.
        long age = currentTime - creationTime;
    
        // Fully faded after 3000ms
        if (age >= 3000) return 0.0f;

        // Full opacity for first 2000ms
        if (age <= 2000) return 1.0f;
        
        // Fade from full opacity to 0 over the next 1000ms
        float fadeProgress = (age - 2000) / 1000.0f;
        return 1.0f - fadeProgress;
    }
}
