package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mmd.jni.nativebridge.DataFlowBridge;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.norterio.jaltalix.client.runtime.CsmClientModelStateCoordinator;
import net.norterio.jaltalix.mixin.InventoryScreenMixin;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Job 5: the inventory's player preview shows the model (InventoryScreenMixin). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InventoryScreenMixinTest {
    @Test
    @Order(1)
    void thePlayersPreviewShowsTheModelInTheBox() throws Exception {
        TestGame.boot();
        // For the player the vanilla preview is cancelled and the engine records one model draw.
        assertEquals(List.of("cancelled", "engine draws: 1"), preview(Main.minecraft.player));
        // The box is 26..75 x 8..78 with the mouse at its centre: the model's 20 units fill 0.9 of
        // its height, centred, upright.
        Matrix4f pose = new Matrix4f().set(DataFlowBridge.lastDraw().matrix());
        // The box is 70 high, so the model fills 63 of it with 3.5 to spare at each end. That puts
        // the top at 8 + 3.5 = 11.5 and the feet at 78 - 3.5 = 74.5, with x at the box centre (26
        // + 75) / 2 = 50.5.
        assertEquals(0.0f, pose.transformPosition(new Vector3f(0, 20, 0)).distance(50.5f, 11.5f, 0), 1e-4f);
        assertEquals(74.5f, pose.transformPosition(new Vector3f(0, 0, 0)).y, 1e-4f);
    }

    /** Other entities keep the vanilla preview; without a ready model the box shows the loading tint. */
    @Test
    @Order(2)
    void otherEntitiesAndTheLoadingTint() throws Exception {
        TestGame.boot();
        // Any entity other than the player keeps the vanilla preview and costs no engine draw.
        Mob zombie = new Mob(new EntityType(Identifier.withDefaultNamespace("zombie")), Main.minecraft.level);
        assertEquals(List.of("vanilla", "engine draws: 0"), preview(zombie));
        CsmClientModelStateCoordinator.cleanupCurrentModel();
        // With no model, vanilla is still cancelled and the whole box is filled with the loading
        // tint.
        assertEquals(List.of("cancelled", "fill 26,8,75,78 #66FF0000", "engine draws: 0"), preview(Main.minecraft.player));
    }

    /** One inventory preview of the entity; what the handler did and what was drawn. */
    private static List<String> preview(LivingEntity entity) throws Exception {
        GuiGraphics graphics = new GuiGraphics(Main.minecraft);
        // The callback is cancellable, so isCancelled shows whether the handler replaced the
        // vanilla preview.
        CallbackInfo ci = new CallbackInfo("renderEntityInInventoryFollowsMouse", true);
        // The difference in the draw count counts only this call's draws.
        int before = DataFlowBridge.dfGetDrawCallCount();
        Main.invoke(new InventoryScreenMixin(), "jaltalix$renderModelPreview",
            graphics, 26, 8, 75, 78, 30, 0.0625f, 50.5f, 43.0f, entity, ci);
        List<String> out = new ArrayList<>(List.of(ci.isCancelled() ? "cancelled" : "vanilla"));
        out.addAll(graphics.drawn);
        out.add("engine draws: " + (DataFlowBridge.dfGetDrawCallCount() - before));
        return out;
    }
}
