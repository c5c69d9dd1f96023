/*
 * Brackets each GameRenderer.render call with CsmClientRenderHooks frame calls and drains the
 * tasks queued on ModelAdapter once the GUI frame number is incremented.
 */
package net.norterio.jaltalix.mixin;

import jaltalix.ModelAdapter;

import net.norterio.jaltalix.client.runtime.CsmClientRenderHooks;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks into GameRenderer.render.
 * Pattern:
 *   HEAD              → beginFrame()
 *   INVOKE GuiRenderer.incrementFrameNumber() → run pending tasks, then endFrame()
 */
@Mixin(GameRenderer.class)
public class GuiRenderHookMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void csm$beginRenderFrame(CallbackInfo ci) {
        CsmClientRenderHooks.beginFrame();
    }

    @Inject(
        method = "render",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/render/GuiRenderer;incrementFrameNumber()V")
    )
    private void csm$afterGuiRender(CallbackInfo ci) {
        // ModelAdapter.instance is used with no null check, so it must be set before the first
        // frame renders.
        ModelAdapter adapter = ModelAdapter.instance;
        if (!adapter.pendingTasks.isEmpty()) {
            // Tasks run in list order on the render thread. If one throws, the clear is skipped
            // and every task, including those already run, stays queued for the next frame.
            for (Runnable task : adapter.pendingTasks) task.run();
            adapter.pendingTasks.clear();
        }

        // Called after the tasks so that they still run inside the frame begun at HEAD.
        CsmClientRenderHooks.endFrame();
    }
}
