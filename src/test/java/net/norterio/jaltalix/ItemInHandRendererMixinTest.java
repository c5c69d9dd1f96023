/*
 * Calls ItemInHandRendererMixin's hands handler for one pass in three states: first person off,
 * first person on, and first person on without a model. Each pass checks whether the handler
 * cancelled the vanilla hands and how many draws the engine counted.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mmd.jni.nativebridge.DataFlowBridge;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.norterio.jaltalix.client.runtime.CsmClientModelStateCoordinator;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.norterio.jaltalix.mixin.ItemInHandRendererMixin;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Job 4: in first person the model's body replaces the vanilla hands (ItemInHandRendererMixin). */
class ItemInHandRendererMixinTest {
    @Test
    void theBodyReplacesTheHandsOnlyWithFirstPersonOnAndAModel() throws Exception {
        TestGame.run("camera first", "frame");
        CsmClientRuntime.config().firstPerson = false;
        assertEquals("vanilla, 0 draws", renderHands());
        CsmClientRuntime.config().firstPerson = true;
        assertEquals("mod, 1 draws", renderHands());
        // Without a model the handler leaves the hands to vanilla even with first person on.
        CsmClientModelStateCoordinator.cleanupCurrentModel();
        assertEquals("vanilla, 0 draws", renderHands());
    }

    /** The hands pass of one frame: who drew them, and how many model draws the engine recorded. */
    private static String renderHands() throws Exception {
        // The engine's draw counter is cumulative, so it is read before the pass and the
        // difference is this pass's draws.
        int before = DataFlowBridge.dfGetDrawCallCount();
        CallbackInfo ci = new CallbackInfo("renderHandsWithItems", true);
        Main.invoke(new ItemInHandRendererMixin(), "csm$renderLegacyFirstPersonModel",
            1.0f, new PoseStack(), new SubmitNodeStorage(), Main.minecraft.player, 0xF000F0, ci);
        return (ci.isCancelled() ? "mod, " : "vanilla, ") + (DataFlowBridge.dfGetDrawCallCount() - before) + " draws";
    }
}
