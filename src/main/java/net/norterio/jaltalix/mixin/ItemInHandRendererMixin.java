/*
 * Lets LegacyFirstPersonView replace vanilla hand and item rendering. When renderFirstPersonModel
 * returns true the vanilla method is cancelled; otherwise vanilla draws the hands as usual.
 */
package net.norterio.jaltalix.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.norterio.jaltalix.client.camera.LegacyFirstPersonView;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;

import org.joml.Matrix4fStack;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public class ItemInHandRendererMixin {
    @Inject(method = "renderHandsWithItems", at = @At("HEAD"), cancellable = true)
    private void csm$renderLegacyFirstPersonModel(float partialTick, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, LocalPlayer player, int packedLight, CallbackInfo ci) {
        // Render the first-person model from a clean identity model-view stack and restore it afterwards.
        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.pushMatrix();
        modelViewStack.identity();
        // The finally block pops even if rendering throws, keeping the push and pop balanced for
        // the rest of the frame.
        try {
            // On false, vanilla renderHandsWithItems goes on once the stack has been popped, so
            // vanilla sees the original model-view matrix.
            if (LegacyFirstPersonView.renderFirstPersonModel(poseStack, submitNodeCollector, partialTick, player, packedLight)) {
                ci.cancel();
            }
        } finally {
            modelViewStack.popMatrix();
        }
    }
}
