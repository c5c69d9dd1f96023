/*
 * Keeps Iris's first-person hand pass drawing while the legacy first-person view feature is
 * active. The injection runs after canRender returns and keeps Iris's answer, only turning false
 * into true for the local player's camera and the client's own game renderer.
 */
package net.norterio.jaltalix.mixin.iris;

import net.norterio.jaltalix.client.camera.LegacyFirstPersonView;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.irisshaders.iris.pathways.HandRenderer")
public abstract class HandRendererMixin {
    @Inject(
        method = "canRender",
        at = @At("RETURN"),
        cancellable = true,
        remap = false
    )
    private void csm$allowLegacyFirstPersonBodyInF1(Camera camera, GameRenderer renderer, CallbackInfoReturnable<Boolean> cir) {
        // Because of the short-circuit OR, an original true always stands, and the extra check
        // runs only when Iris said false.
        cir.setReturnValue(cir.getReturnValueZ() || csm$shouldForceRender(camera, renderer));
    }

    private boolean csm$shouldForceRender(Camera camera, GameRenderer renderer) {
        Minecraft mc = Minecraft.getInstance();
        // All conditions must hold: the feature is active, and the camera follows the local player
        // through the client's own GameRenderer instance. Any other camera or renderer keeps
        // Iris's result.
        return LegacyFirstPersonView.isFeatureActive(mc)
            && camera != null
            && renderer != null
            && mc.gameRenderer == renderer
            && camera.entity() == mc.player;
    }
}
