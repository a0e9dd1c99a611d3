package com.elnora;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/* Impact result helper containing the predicted intersection point and ETA. */
@Environment(EnvType.CLIENT)
class ImpactResult {
    /**
     * Set once. etaMs counts milliseconds from the simulation start at 50 ms per tick.
     */
    public final class_243 point;
    public final double etaMs;

    ImpactResult(class_243 point, double etaMs) {
        this.point = point;
        this.etaMs = etaMs;
    }
}
