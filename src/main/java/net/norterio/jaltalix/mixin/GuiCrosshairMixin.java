/*
 * Moves the vanilla crosshair and attack-indicator sprites to positions supplied by
 * LegacyThirdPersonView, and draws extra HUD overlays once Gui.render has finished. At the head of
 * renderCrosshair a crosshair state is prepared for the frame. Each redirected blitSprite call
 * reads that state, and at the tail it is cleared again. When no state is prepared, every redirect
 * makes exactly the call vanilla would have made, so the crosshair behaves as normal. After the
 * HUD is drawn, either the third-person crosshair is drawn or crosshair smoothing is reset, and
 * then four overlays are drawn in a fixed order.
 */
package net.norterio.jaltalix.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import jaltalix.EquipmentRingOverlay;
import jaltalix.PerfHudOverlay;
import jaltalix.PlaybackOverlay;
import jaltalix.RainDebugOverlay;

import net.norterio.jaltalix.client.camera.LegacyThirdPersonView;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public abstract class GuiCrosshairMixin {
    /**
     * Shadowed client instance that is passed to every LegacyThirdPersonView call and overlay in
     * this mixin.
     */
    @Shadow @Final
    private Minecraft minecraft;

    /**
     * Runs before any crosshair sprite is drawn, so all four redirects below can read the prepared
     * state.
     */
    @Inject(method = "renderCrosshair", at = @At("HEAD"))
    private void csm$prepareDynamicFirstPersonCrosshair(GuiGraphics graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        LegacyThirdPersonView.prepareFirstPersonDynamicCrosshair(graphics, this.minecraft);
    }

    /**
     * A TAIL injection runs before the method's final return only, so the clear happens once the
     * whole crosshair has been drawn.
     */
    @Inject(method = "renderCrosshair", at = @At("TAIL"))
    private void csm$clearDynamicFirstPersonCrosshair(GuiGraphics graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        LegacyThirdPersonView.clearPreparedFirstPersonCrosshair();
    }

    /**
     * ordinal 0 matches the first six-int blitSprite call in renderCrosshair. With a state
     * present, it keeps the vanilla width and height but replaces the position and adds the
     * state's tint color.
     */
    @Redirect(
            method = "renderCrosshair",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V",
                    ordinal = 0
            )
    )
    private void csm$redirectDynamicCrosshairSprite(GuiGraphics graphics, RenderPipeline pipeline, Identifier texture, int x, int y, int width, int height) {
        LegacyThirdPersonView.DynamicCrosshairState renderState = LegacyThirdPersonView.getPreparedFirstPersonCrosshair();
        // With no prepared state, the vanilla arguments are forwarded unchanged.
        if (renderState == null) {
            graphics.blitSprite(pipeline, texture, x, y, width, height);
            return;
        }

        graphics.blitSprite(pipeline, texture, renderState.crosshairX(), renderState.crosshairY(), width, height, renderState.crosshairColor());
    }

    /**
     * ordinal 1 matches the second six-int blitSprite call. It is moved to the indicator position
     * and gets no tint, unlike the crosshair sprite.
     */
    @Redirect(
            method = "renderCrosshair",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V",
                    ordinal = 1
            )
    )
    private void csm$redirectDynamicCrosshairFullIndicator(GuiGraphics graphics, RenderPipeline pipeline, Identifier texture, int x, int y, int width, int height) {
        LegacyThirdPersonView.DynamicCrosshairState renderState = LegacyThirdPersonView.getPreparedFirstPersonCrosshair();
        if (renderState == null) {
            graphics.blitSprite(pipeline, texture, x, y, width, height);
            return;
        }

        graphics.blitSprite(pipeline, texture, renderState.indicatorX(), renderState.indicatorY(), width, height);
    }

    /**
     * ordinal 2 matches the third six-int blitSprite call. It uses the same indicatorX and
     * indicatorY as ordinal 1, so both indicator sprites land at one spot.
     */
    @Redirect(
            method = "renderCrosshair",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V",
                    ordinal = 2
            )
    )
    private void csm$redirectDynamicCrosshairBackgroundIndicator(GuiGraphics graphics, RenderPipeline pipeline, Identifier texture, int x, int y, int width, int height) {
        LegacyThirdPersonView.DynamicCrosshairState renderState = LegacyThirdPersonView.getPreparedFirstPersonCrosshair();
        if (renderState == null) {
            graphics.blitSprite(pipeline, texture, x, y, width, height);
            return;
        }

        graphics.blitSprite(pipeline, texture, renderState.indicatorX(), renderState.indicatorY(), width, height);
    }

    /**
     * Having no ordinal, this redirect matches every ten-int blitSprite call in renderCrosshair.
     * With a state present, x and y stay as vanilla passed them, while the two arguments after
     * width and height are taken from indicatorX and indicatorY.
     */
    @Redirect(
            method = "renderCrosshair",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIIIIII)V"
            )
    )
    private void csm$redirectDynamicCrosshairProgressIndicator(
            GuiGraphics graphics,
            RenderPipeline pipeline,
            Identifier texture,
            int x,
            int y,
            int width,
            int height,
            int u,
            int v,
            int progressWidth,
            int progressHeight
    ) {
        LegacyThirdPersonView.DynamicCrosshairState renderState = LegacyThirdPersonView.getPreparedFirstPersonCrosshair();
        if (renderState == null) {
            graphics.blitSprite(pipeline, texture, x, y, width, height, u, v, progressWidth, progressHeight);
            return;
        }

        graphics.blitSprite(
                pipeline,
                texture,
                x,
                y,
                width,
                height,
                renderState.indicatorX(),
                renderState.indicatorY(),
                progressWidth,
                progressHeight
        );
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void csm$renderPlaybackCountdownHud(GuiGraphics graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        // The third-person crosshair is drawn only when the feature is active and both player and
        // gameMode are non-null. Otherwise smoothing is reset, but only when the first-person
        // dynamic crosshair is not in use, so its smoothing carries over between frames.
        if (LegacyThirdPersonView.isFeatureActive(this.minecraft) && this.minecraft.player != null && this.minecraft.gameMode != null) {
            LegacyThirdPersonView.renderThirdPersonCrosshair(graphics, this.minecraft);
        } else if (!LegacyThirdPersonView.shouldUseFirstPersonDynamicCrosshair(this.minecraft)) {
            LegacyThirdPersonView.resetCrosshairSmoothing();
        }

        // These are drawn after the vanilla HUD, so they appear on top of it, and each later
        // overlay is drawn over the ones before it.
        PerfHudOverlay.render(graphics, this.minecraft);
        RainDebugOverlay.render(graphics, this.minecraft);
        EquipmentRingOverlay.render(graphics, this.minecraft);
        PlaybackOverlay.render(graphics, this.minecraft);
    }
}
