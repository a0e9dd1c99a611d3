/*
 * Holds the axis, distance limit and speed limit of a dodge in public final fields, so they can be
 * read after the dodge starts.
 */
package com.elnora;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
class AutoDodgerDebug {
    public final class_243 axis;
    public final double maxDistance;
    public final double maxSpeed;

    AutoDodgerDebug(class_243 axis, double maxDistance, double maxSpeed) {
        this.axis = axis;
        this.maxDistance = maxDistance;
        this.maxSpeed = maxSpeed;
    }
}
