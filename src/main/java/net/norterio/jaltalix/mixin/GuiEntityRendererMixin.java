/*
 * Marks the span of GuiEntityRenderer.renderToTexture by entering CsmGuiEntityRenderContext at its
 * head and exiting on return. This lets PlayerRendererMixin see through isActive that an entity is
 * being drawn into a GUI preview texture. Each enter is paired with an exit on every normal
 * return.
 */
package net.norterio.jaltalix.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.norterio.jaltalix.client.runtime.CsmGuiEntityRenderContext;
import net.minecraft.client.gui.render.pip.GuiEntityRenderer;
import net.minecraft.client.gui.render.state.pip.GuiEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GuiEntityRenderer.class)
public class GuiEntityRendererMixin {
    @Inject(method = "renderToTexture", at = @At("HEAD"))
    private void jaltalix$enterGuiEntityPreview(GuiEntityRenderState renderState, PoseStack poseStack, CallbackInfo ci) {
        CsmGuiEntityRenderContext.enter();
    }

    /**
     * RETURN matches every return instruction, not just the last one. An exception thrown inside
     * renderToTexture would skip this exit.
     */
    @Inject(method = "renderToTexture", at = @At("RETURN"))
    private void jaltalix$exitGuiEntityPreview(GuiEntityRenderState renderState, PoseStack poseStack, CallbackInfo ci) {
        CsmGuiEntityRenderContext.exit();
    }
}
