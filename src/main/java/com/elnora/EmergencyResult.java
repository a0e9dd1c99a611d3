/*
 * Holds one horizontal escape choice as an immutable pair: a direction vector and how far to step
 * along it.
 */
package com.elnora;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Emergency horizontal escape
 */
@Environment(EnvType.CLIENT)
class EmergencyResult {
    public final class_243 direction;
    public final double stepDistance;

    EmergencyResult(class_243 direction, double stepDistance) {
        this.direction = direction;
        this.stepDistance = stepDistance;
    }
}
