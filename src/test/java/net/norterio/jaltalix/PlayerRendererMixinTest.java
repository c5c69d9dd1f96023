package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mmd.jni.nativebridge.DataFlowBridge;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.gui.render.state.pip.GuiEntityRenderState;
import net.minecraft.client.main.Main;
import net.norterio.jaltalix.client.runtime.CsmClientHotLoadCoordinator;
import net.norterio.jaltalix.client.runtime.CsmClientModelLoader;
import net.norterio.jaltalix.client.runtime.CsmClientModelStateCoordinator;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.norterio.jaltalix.mixin.GuiEntityRendererMixin;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Job 3: the local player's submit (PlayerRendererMixin, run by the host's `frame`) draws the model. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayerRendererMixinTest {
    /**
     * The tests share the game: the third clears the model, and the second changes settings it
     * must restore, so they run in order.
     */
    @Test
    @Order(1)
    void theModelIsDrawnInPlaceOfThePlayer() {
        // "mod" means the mixin took the player's submit; the count is engine draws in that frame.
        assertEquals(List.of("player submit: mod", "engine draws: 1"), submit());
        // 20 model units at scale 1 / 12.5 stand 1.6 blocks tall.
        Matrix4f pose = new Matrix4f().set(DataFlowBridge.lastDraw().matrix());
        // The height is measured from the feet, so the pose's translation does not matter.
        Vector3f feet = pose.transformPosition(new Vector3f(0, 0, 0));
        assertEquals(1.6f, pose.transformPosition(new Vector3f(0, 20, 0)).distance(feet), 1e-4f);
    }

    /** Iris's shadow passes follow the shadow mode; a GUI entity preview is left to vanilla. */
    @Test
    @Order(2)
    void shadowPassesAndGuiPreviews() throws Exception {
        // With shadow mode "off" the pass draws nothing; "native" draws the model as in the main
        // pass.
        IrisApi.getInstance().setRenderingShadowPass(true);
        CsmClientRuntime.config().shadowMode = "off";
        assertEquals(List.of("player submit: mod", "engine draws: 0"), submit());
        CsmClientRuntime.config().shadowMode = "native";
        assertEquals(List.of("player submit: mod", "engine draws: 1"), submit());
        // Later submits must run as a main pass.
        IrisApi.getInstance().setRenderingShadowPass(false);

        GuiEntityRendererMixin preview = new GuiEntityRendererMixin();
        Main.invoke(preview, "jaltalix$enterGuiEntityPreview", new GuiEntityRenderState(), new PoseStack(), new CallbackInfo("renderToTexture", false));
        assertEquals(List.of("player submit: vanilla", "engine draws: 0"), submit());
        Main.invoke(preview, "jaltalix$exitGuiEntityPreview", new GuiEntityRenderState(), new PoseStack(), new CallbackInfo("renderToTexture", false));
        assertEquals(List.of("player submit: mod", "engine draws: 1"), submit());
    }

    /**
     * With no model yet, a box stands in while one loads. A load cannot be held running from
     * outside, so the test puts an unfinished one in place, then finishes it with a real load.
     */
    @Test
    @Order(3)
    void whileLoadingAPlaceholderStandsIn() throws Exception {
        // With no model and no load pending, vanilla draws the player.
        CsmClientModelStateCoordinator.cleanupCurrentModel();
        assertEquals(List.of("player submit: vanilla", "engine draws: 0"), submit());

        CompletableFuture<CsmClientModelLoader.PreparedModelLoad> load = new CompletableFuture<>();
        Field pending = CsmClientHotLoadCoordinator.class.getDeclaredField("pendingLoad");
        pending.setAccessible(true);
        // pendingLoad is static, hence the null target.
        pending.set(null, load);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard out is captured to find the placeholder message and put back in finally, even
        // when the assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            // The mod takes the submit but draws the box itself, so the engine draws nothing.
            assertEquals(List.of("player submit: mod", "engine draws: 0"), submit());
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Model loading: placeholder box"), printed.toString());

        // Completing the held future with a real load lets the next frame draw the body model,
        // which has three bones.
        load.complete(CsmClientModelLoader.load("body/body.pmx"));
        assertEquals(List.of("player submit: mod", "engine draws: 1"), submit());
        assertEquals(3, CsmClientRuntime.model().boneCount);
    }

    /** One third-person frame; the lines of the player's submit and the engine's draws. */
    private static List<String> submit() {
        // Third person, so the player is drawn at all.
        return TestGame.run("camera back", "frame").stream()
            .filter(l -> l.startsWith("player submit") || l.startsWith("engine draws")).toList();
    }
}
