/*
 * Holds a model-view and projection matrix pair captured while the local player's avatar is drawn,
 * and uses them to map a point in that avatar's model space to GUI-scaled screen coordinates.
 * captureMatrices fills the fields only for the render state whose id matches the client player,
 * projectToScreen returns null until both matrices are present, and clear drops them so a new
 * capture is required.
 */
package jaltalix;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector4f;

public final class AvatarScreenProjector {
    /**
     * Inverse camera rotation times the pose-stack matrix scaled by the model scale; null means
     * nothing has been captured since construction or clear.
     */
    Matrix4f modelView;
    Matrix4f projection;

    public final void clear() {
        this.modelView = null;
        this.projection = null;
    }

    public final boolean hasMatrices() {
        return this.modelView != null && this.projection != null;
    }

    private float[] projectToScreen(float x, float y, float z) {
        if (!this.hasMatrices()) {
            return null;
        }

        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return null;
        }

        Vector4f clip = new Vector4f(x, y, z, 1.0f);
        clip.mul(this.modelView).mul(this.projection);
        // A w at or below this small epsilon means the point is on or behind the camera plane,
        // where dividing by w would flip or blow up the coordinates, so no position is returned.
        if (clip.w <= 1.0E-4f) {
            return null;
        }

        float invW = 1.0f / clip.w;
        float ndcX = clip.x * invW;
        float ndcY = clip.y * invW;
        float ndcZ = clip.z * invW;
        // An NDC z above 1 lies past the far plane; non-finite values are rejected as well.
        if (!Float.isFinite(ndcX) || !Float.isFinite(ndcY) || !Float.isFinite(ndcZ) || ndcZ > 1.0f) {
            return null;
        }

        // NDC -1..1 maps to 0..width, and y is flipped because screen y grows downward, e.g. ndcY
        // 0.5 on a 240-high GUI gives (1 - 0.5) * 0.5 * 240 = 60.
        float sx = (ndcX + 1.0f) * 0.5f * client.getWindow().getGuiScaledWidth();
        float sy = (1.0f - ndcY) * 0.5f * client.getWindow().getGuiScaledHeight();
        return new float[]{sx, sy};
    }

    private void captureMatrices(PoseStack poseStack, Quaternionf cameraOrientation, AvatarRenderState state, float modelScale, Matrix4f projection) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null || state == null) {
            return;
        }
        if (state.id != client.player.getId()) {
            return;
        }

        Matrix4f model = new Matrix4f(poseStack.last().pose()).scale(modelScale);
        // The conjugate of a unit quaternion is its inverse rotation, which undoes the camera
        // orientation so the model matrix ends up relative to the view.
        Matrix4f cameraInv = new Matrix4f().rotation(new Quaternionf(cameraOrientation).conjugate());
        this.modelView = new Matrix4f(cameraInv).mul(model);
        // The projection is copied, so later changes to the caller's matrix leave the stored one
        // unchanged; a null argument leaves hasMatrices false.
        this.projection = (projection != null) ? new Matrix4f(projection) : null;
    }
}
