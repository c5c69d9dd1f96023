// Stand-in for Minecraft's GameRenderer: owns the main camera, the extracted level render state,
// the level projection buffer and the lightmap; projects world points with a 70-degree perspective.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class GameRenderer {
    private static final float DEFAULT_FOV = 70.0F;
    private static final float RENDER_DISTANCE_BLOCKS = 12 * 16;

    final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LevelRenderState levelRenderState = new LevelRenderState();
    private final PerspectiveProjectionMatrixBuffer levelProjectionMatrixBuffer = new PerspectiveProjectionMatrixBuffer("level");
    private final LightTexture lightTexture = new LightTexture();
    private final FeatureRenderDispatcher featureRenderDispatcher = new FeatureRenderDispatcher();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    public LightTexture lightTexture() {
        return lightTexture;
    }

    public FeatureRenderDispatcher getFeatureRenderDispatcher() {
        return featureRenderDispatcher;
    }

    public float getDepthFar() {
        // Fixed 12-chunk distance; Minecraft's follows the render distance option.
        return RENDER_DISTANCE_BLOCKS * 4.0F;
    }

    /**
     * The point in normalised device coordinates of the main camera's view (x, y in -1..1, y up;
     * z above 1 when the point is behind the camera or past the far plane).
     */
    public Vec3 projectPointToScreen(Vec3 point) {
        float aspect = (float) minecraft.getWindow().getWidth() / minecraft.getWindow().getHeight();
        // FOV fixed at 70 degrees; Minecraft applies the player's FOV setting.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(DEFAULT_FOV), aspect, 0.05F, getDepthFar());
        Matrix4f view = new Matrix4f().rotation(mainCamera.rotation().conjugate(new Quaternionf()));
        Vec3 relative = point.subtract(mainCamera.position());
        Vector3f projected = projection.mul(view).transformProject(
            new Vector3f((float) relative.x, (float) relative.y, (float) relative.z));
        return new Vec3(projected.x, projected.y, projected.z);
    }
}
