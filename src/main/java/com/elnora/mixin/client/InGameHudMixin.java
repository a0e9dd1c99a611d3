/*
 * Hooks the end of the client-side render method of the targeted class so the Dodger HUD is drawn
 * after that method's own drawing, using the same draw context, and logs one confirmation message
 * the first time the hook runs.
 */
package com.elnora.mixin.client;

import com.elnora.DodgerClient;
import com.elnora.DodgerHudNew;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class InGameHudMixin {
    
    /**
     * Static, so the message is written once per class load rather than once per instance.
     */
    private static boolean loggedOnce = false;
    
    @Inject(method = "render", at = @At("TAIL"))
    private void renderDodgerHUD(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        if (!loggedOnce) {
            loggedOnce = true;
            DodgerClient.LOGGER.info("Dodger InGameHudMixin injection active!");
        }
        DodgerHudNew.renderHUD(drawContext);
    }
}
