package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mmd.jni.nativebridge.DataFlowBridge;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Pose;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import org.junit.jupiter.api.Test;

/**
 * The avatar adjustments (CsmAvatarRenderAdjuster) that PlayerRendererMixin's submit handler
 * applies before the model is drawn.
 */
class AvatarRenderAdjusterTest {
    /** Draws the player in third person; returns the drawn matrix (column-major, model units in). */
    private static float[] drawnMatrix() {
        assertTrue(TestGame.run("camera back", "frame").contains("player submit: mod"));
        // Column-major: indices 12-14 are the translation, 5 and 6 the y and z parts of the
        // model's up axis.
        return DataFlowBridge.lastDraw().matrix();
    }

    private static void assertOrigin(float x, float y, float z, float[] matrix) {
        assertArrayEquals(new float[] {x, y, z}, new float[] {matrix[12], matrix[13], matrix[14]}, 1e-4f);
    }

    @Test
    void crouchLiftSwimCentringAndEntityStateTransform() {
        TestGame.boot();
        LocalPlayer player = Minecraft.getInstance().player;
        // At 1.0 the values interpolated between ticks are the current ones, such as swimAmount
        // set directly below.
        Minecraft.getInstance().getDeltaTracker().partialTick = 1.0f;
        assertOrigin(0, 0, 0, drawnMatrix());

        player.setPose(Pose.CROUCHING);
        // Crouching lifts the model 0.125 blocks.
        assertOrigin(0, 0.125f, 0, drawnMatrix());

        // Swimming, the model's centre (0, 10, 0) x 0.08 is turned level and moved to half the
        // player's 1.8 height.
        player.setPose(Pose.SWIMMING);
        player.swimAmount = 1.0f;
        float[] upright = drawnMatrix();
        // 0.9 is half of 1.8; -0.8 is the centre's 10 × 0.08 after turning level, which brings the
        // centre back to the origin.
        assertOrigin(0, 0.9f, -0.8f, upright);
        // Up axis still along y, scaled by 0.08.
        assertEquals(0.08f, upright[5], 1e-4f);

        // The entity mode also lays the model down: its up axis turns to +z.
        CsmClientRuntime.config().stateTransformMode = " Entity ";
        float[] lying = drawnMatrix();
        assertOrigin(0, 0.9f, -0.8f, lying);
        assertEquals(0.0f, lying[5], 1e-4f);
        assertEquals(0.08f, lying[6], 1e-4f);
    }
}
