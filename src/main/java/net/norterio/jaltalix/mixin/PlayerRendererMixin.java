/*
 * Intercepts LivingEntityRenderer.submit for avatar render states so the adapter's world renderer
 * can draw a custom model in place of the vanilla one. Other render states, and any state drawn
 * while a GUI entity preview is active, pass through to vanilla untouched. The order is:
 * shadow-mode check, finalize, then the world renderer if present, else a placeholder box while
 * loading, else vanilla. In a shadow pass each of these branches cancels vanilla, so vanilla never
 * draws these avatars there.
 */
package net.norterio.jaltalix.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import jaltalix.ModelConfig;
import jaltalix.ModelAdapter;
import jaltalix.WorldRendererContext;

import net.norterio.jaltalix.client.runtime.CsmAvatarRenderAdjuster;
import net.norterio.jaltalix.client.runtime.CsmClientRenderHooks;
import net.norterio.jaltalix.client.runtime.CsmGuiEntityRenderContext;
import net.norterio.jaltalix.client.runtime.CsmWorldRendererAccess;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public class PlayerRendererMixin {

    /**
     * One second expressed in nanoseconds.
     */
    private static final long SUBMIT_DIAG_INTERVAL_NANOS = 1_000_000_000L;
    private static final double SUBMIT_DIAG_EPSILON = 0.0001d;
    private static long lastSubmitDiagNanos = 0L;

    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void jaltalix$onSubmit(LivingEntityRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraState, CallbackInfo ci) {
        // The cast to Object allows the pattern test against AvatarRenderState. Returning without
        // a cancel lets vanilla render.
        if (!((Object) renderState instanceof AvatarRenderState avatarState)) return;
        if (CsmGuiEntityRenderContext.isActive()) return;

        boolean shadowPass = CsmClientRenderHooks.isShadowPass();
        if (shadowPass) {
            // ModelAdapter.instance may be null here, and a missing config counts as "native", so
            // only an explicit "off" mode skips the avatar in the shadow pass.
            ModelConfig cfg = ModelAdapter.instance != null ? ModelAdapter.instance.getConfig() : null;
            String shadowMode = cfg != null ? ModelConfig.shadowModeName(cfg.shadowMode) : "native";
            if ("off".equals(shadowMode)) {
                ci.cancel();
                return;
            }
        }

        // Runs on each non-GUI avatar submit that was not skipped by the shadow check, before the
        // world renderer is looked up.
        CsmClientRenderHooks.tryFinalize();

        WorldRendererContext worldRenderer = CsmWorldRendererAccess.current();
        if (worldRenderer != null) {
            // Copied so that the before and after matrices passed to the diagnostic hold separate
            // values.
            Matrix4f initialPose = new Matrix4f(poseStack.last().pose());
            // The push means changes made by apply and submitAvatar are undone by the pop in
            // finally, which leaves the caller's stack as it was received.
            poseStack.pushPose();
            try {
                CsmAvatarRenderAdjuster.apply(poseStack, avatarState, renderState.bodyRot);
                logSubmitChainDiag(avatarState, cameraState, renderState.bodyRot, initialPose, new Matrix4f(poseStack.last().pose()));
                // Cancels when the world renderer drew the avatar. In a shadow pass it cancels
                // regardless, so vanilla never draws it into the shadow.
                if (worldRenderer.submitAvatar(poseStack, cameraState.orientation, renderState.lightCoords, renderState.bodyRot, avatarState, submitNodeCollector, (LivingEntityRenderer) (Object) this, false)) {
                    ci.cancel();
                } else if (shadowPass) {
                    ci.cancel();
                }
            } finally {
                poseStack.popPose();
            }
            // Returning here keeps the loading branch from running while a world renderer exists.
            return;
        }

        if (CsmClientRenderHooks.isLoading()) {
            poseStack.pushPose();
            try {
                // Same cancel rule as the world-renderer branch, applied to the placeholder box
                // shown while loading.
                if (CsmClientRenderHooks.renderPlaceholderBox(poseStack, cameraState.orientation, renderState.lightCoords)) {
                    ci.cancel();
                } else if (shadowPass) {
                    ci.cancel();
                }
            } finally {
                poseStack.popPose();
            }
            return;
        }

        // With no world renderer and no loading, vanilla draws the avatar except in a shadow pass.
        if (shadowPass) ci.cancel();
    }

    private static void logSubmitChainDiag(AvatarRenderState avatarState, CameraRenderState cameraState, float bodyRot, Matrix4f before, Matrix4f after) {
    }

    /**
     * Builds up to six frames as class#method:line joined by " <- ", skipping frames from Thread
     * and this class. For example, frames A.x at 10 and B.y at 20 give "A#x:10 <- B#y:20".
     */
    private static String formatSubmitStack() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder builder = new StringBuilder();
        int counted = 0;
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (className.equals(Thread.class.getName()) || className.equals(PlayerRendererMixin.class.getName())) continue;
            if (counted > 0) builder.append(" <- ");
            builder.append(className).append("#").append(element.getMethodName()).append(":").append(element.getLineNumber());
            counted++;
            if (counted >= 6) break;
        }
        return builder.toString();
    }
}
