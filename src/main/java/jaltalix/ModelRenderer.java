package jaltalix;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws one loaded model through a rendering backend; the registry's factory creates one for each
 * loaded model. It also draws the box that stands in for the player while a model loads.
 */
public final class ModelRenderer implements FrameRenderer {
    private final CsmModelHandle model;
    private final Backend backend;

    public ModelRenderer(CsmModelHandle model, Backend backend) {
        this.model = model;
        this.backend = backend;
    }

    /**
     * Draws the model with the given model-to-view matrix (model units in). Returns whether it was
     * drawn.
     */
    public boolean draw(Matrix4f matrix, float alpha) {
        long start = System.nanoTime();
        // JOML writes the matrix column-major into a fresh 16-float array on every draw.
        boolean drawn = backend.drawModel(model.pmxPtr, model.bonesPtr, matrix.get(new float[16]), alpha);
        // Overwritten on every draw, so it holds the most recent model's time, even when the
        // backend drew nothing. For example, 2,500,000 ns gives 2.5 ms.
        ModelHolder.uploadMs = (System.nanoTime() - start) / 1_000_000.0f;
        return drawn;
    }

    /**
     * Draws the loading box: a player-sized box (0.6 x 1.8 x 0.6 blocks) standing on the pose's
     * origin. The engine has no box of its own, so the draw is one printed line naming the box's
     * centre. Always returns true.
     */
    public static boolean renderPlaceholder(PoseStack poseStack, Quaternionf cameraOrientation, int blockLight) {
        // 0.9 is half the 1.8-block height, so this is the centre of a box whose base sits on the
        // pose's origin.
        Vector3f centre = poseStack.last().pose().transformPosition(0.0f, 0.9f, 0.0f, new Vector3f());
        System.out.println("[JaltaLix] Model loading: placeholder box at "
            + DebugLog.formatVec3(centre.x, centre.y, centre.z) + " light=" + blockLight);
        return true;
    }
}
