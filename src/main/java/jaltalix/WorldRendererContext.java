package jaltalix;

import com.mmd.jni.nativebridge.DataFlowBridge;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Draws the loaded model in the world, for the player's avatar and the first-person body, and into
 * GUI previews. One exists per loaded model; {@code CsmWorldRendererAccess} hands out the current
 * one.
 */
public final class WorldRendererContext {
    private final CsmModelHandle model;
    private final ModelRenderer renderer;
    /**
     * Set by the caller; copied into tickedFrameSerial when the frame is prepared.
     */
    private long renderFrame;
    private long tickedFrameSerial;
    private boolean prepared;
    private Matrix4f matrix;
    private float tickProgress;
    private boolean rendering;

    public WorldRendererContext(CsmModelHandle model, ModelRenderer renderer) {
        this.model = model;
        this.renderer = renderer;
    }

    public void setRenderFrame(long frame) {
        this.renderFrame = frame;
    }

    /**
     * Starts a frame: the model is prepared again on its first use in it, and the perf HUD counts
     * draw calls from here.
     */
    public void beginFrame() {
        // Resetting this flag makes the next prepareFrame or drawModel prepare the model again.
        this.prepared = false;
        // Baseline for the engine's draw-call counter; this frame's calls are counted from here.
        ModelHolder.frameStartDrawCalls = DataFlowBridge.dfGetDrawCallCount();
    }

    /**
     * Brings the model up to the current render frame, once a frame; the frame it was prepared in
     * is the ticked frame serial.
     */
    public void prepareFrame() {
        if (!prepared) {
            long start = System.nanoTime();
            // Set first, so later draws in the same frame go straight to drawing.
            prepared = true;
            tickedFrameSerial = renderFrame;
            // Nanoseconds to milliseconds: 2_500_000 ns gives 2.5 ms.
            ModelHolder.renderTickMs = (System.nanoTime() - start) / 1_000_000.0f;
        }
    }

    public long getTickedFrameSerial() {
        return tickedFrameSerial;
    }

    /**
     * Called at the end of a first-person frame: the fed player state is applied to the model so
     * the first-person camera and body read this frame's bones.
     */
    public void applyFirstPersonView() {
        prepareFrame();
    }

    /**
     * The player state feed reports sprinting here each frame; the model's drawing does not use it.
     */
    public void setSprinting(boolean sprinting) {
    }

    /**
     * Model units to blocks: the config scale / 12.5.
     */
    public float getScale() {
        ModelConfig config = CsmClientRuntime.config();
        // Without a config the scale is 1: 1 / 12.5 = 0.08 blocks per model unit, and a scale of 2
        // gives 0.16.
        return (config != null ? config.scale : 1.0f) / 12.5f;
    }

    /**
     * True while the model's engine handles are live, so it can be drawn.
     */
    public boolean isDrawable() {
        // Both native handles must be non-zero; either one at 0 means the model cannot be drawn.
        return model.pmxPtr != 0L && model.bonesPtr != 0L;
    }

    public Matrix4f getSavedMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix4f matrix) {
        this.matrix = matrix;
    }

    public float getSavedTickProgress() {
        return tickProgress;
    }

    public void setTickProgress(float tickProgress) {
        this.tickProgress = tickProgress;
    }

    public boolean isRendering() {
        return rendering;
    }

    public void setRendering(boolean rendering) {
        this.rendering = rendering;
    }

    /**
     * Draws the model for an avatar in place of the vanilla player model, turned to the body yaw
     * and scaled to blocks; the world pass and the first-person body pass both come here. Returns
     * whether the model was drawn.
     */
    public boolean submitAvatar(PoseStack poseStack, Quaternionf cameraOrientation, int lightCoords, float bodyRot,
                                AvatarRenderState renderState, SubmitNodeCollector collector,
                                LivingEntityRenderer renderer, boolean firstPerson) {
        long start = System.nanoTime();
        // Copying the pose leaves the caller's PoseStack untouched. 180 - bodyRot turns the model
        // to the body yaw, so bodyRot 0 rotates it by 180°.
        Matrix4f pose = new Matrix4f(poseStack.last().pose())
            .rotateY((float) Math.toRadians(180.0f - bodyRot))
            .scale(getScale());
        // Avatars are always drawn at full alpha.
        boolean drawn = drawModel(pose, 1.0f);
        // Times the whole avatar draw, including any frame preparation it triggers.
        ModelHolder.avatarDrawMs = (System.nanoTime() - start) / 1_000_000.0f;
        return drawn;
    }

    /**
     * Draws the model through its renderer with a model-to-view matrix (model units in).
     */
    public boolean drawModel(Matrix4f pose, float alpha) {
        // Prepares at most once per frame, so several draws share one preparation.
        prepareFrame();
        return renderer.draw(pose, alpha);
    }
}
