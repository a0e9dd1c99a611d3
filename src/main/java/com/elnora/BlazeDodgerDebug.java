/*
 * Immutable snapshot of BlazeDodger's last push: the horizontal unit axis, the planned offset
 * length, and the clamped velocity component along that axis.
 */
package com.elnora;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

@Environment(EnvType.CLIENT)
class BlazeDodgerDebug {
    public final class_243 axis;
    public final double distance;
    public final double resultingComponent;

    BlazeDodgerDebug(class_243 axis, double distance, double resultingComponent) {
        this.axis = axis;
        this.distance = distance;
        this.resultingComponent = resultingComponent;
    }
}
