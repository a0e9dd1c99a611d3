package com.elnora;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Result of jump calculation containing movement direction and target position.
 */
@Environment(EnvType.CLIENT)
class JumpResult {
    /**
     * Both fields are set once in the constructor and are never checked for null here.
     */
    public final class_243 direction;
    public final class_243 targetPos;

    JumpResult(class_243 direction, class_243 targetPos) {
        this.direction = direction;
        this.targetPos = targetPos;
    }
}
