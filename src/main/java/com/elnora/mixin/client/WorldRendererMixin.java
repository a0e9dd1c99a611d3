/*
 * Hooks the end of the targeted class's client-side render method, reads the camera from the
 * client's current field_1773, and passes it with a new matrix stack to
 * DodgerRenderer.renderWorld.
 */
package com.elnora.mixin.client;

import com.elnora.DodgerRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public class WorldRendererMixin {
    
    @Inject(method = "render", at = @At("TAIL"))
    private void dodger$afterRender(CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // The camera is read through field_1773, so drawing is skipped while the client or that
        // field is unavailable.
        if (client == null || client.field_1773 == null) return;
        
        class_4184 camera = client.field_1773.method_19418();
        

        // The injected method takes none of the render call's parameters, so a stack is built here
        // instead of reusing one.
        class_4587 stack = new class_4587();
        DodgerRenderer.renderWorld(stack, camera);
    }
}
