/*
 * While the gameplay playback camera is active, forces shouldRender to return true for the local
 * player and for any entity within 128 blocks of it, bypassing vanilla culling for them. In every
 * other case it returns without setting a value, so vanilla's own check decides.
 */
package net.norterio.jaltalix.mixin;

import net.norterio.jaltalix.client.camera.GameplayCameraHooks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the client player and entities near it eligible for rendering while
 * the gameplay playback camera is active.
 */
@Mixin(EntityRenderDispatcher.class)
public class EntityRenderDispatcherMixin {
    /**
     * The radius is stored squared so it can be compared with distanceToSqr without a square root.
     */
    private static final double FORCED_PLAYBACK_ENTITY_RADIUS_SQR = 128.0d * 128.0d;

    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private <E extends Entity> void csm$keepPlaybackEntitiesRenderable(E entity,
                                                                       Frustum frustum,
                                                                       double camX,
                                                                       double camY,
                                                                       double camZ,
                                                                       CallbackInfoReturnable<Boolean> cir) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null || entity == null) {
            return;
        }
        if (!GameplayCameraHooks.isGameplayPlaybackCameraActive()) {
            return;
        }

        // For example, an entity 100 blocks away gives 10000 ≤ 16384 and is forced visible. One
        // 130 blocks away gives 16900 and is left to vanilla.
        if (entity == minecraft.player || entity.distanceToSqr(minecraft.player) <= FORCED_PLAYBACK_ENTITY_RADIUS_SQR) {
            cir.setReturnValue(Boolean.TRUE);
        }
    }
}
