/*
 * Declares a render node whose visibility and layer can be set, and which is given a transform and
 * scale, a textured rectangle or quad, a model and view matrix pair, or an item stack to draw.
 */
package jaltalix;

import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public interface RenderSink extends RenderNode {
    void setVisible(boolean visible);

    boolean isVisible();

    void setLayer(int layer);

    int getLayer();

    void setTransform(Matrix4f transform);

    void setScale(float scale);

    /**
     * All region setters take x, y, width and height first; each mirrored variant takes the same
     * arguments as its plain counterpart.
     */
    void setRect(int x, int y, int width, int height, float u, float v);

    void setRectUv(int x, int y, int width, int height, float u0, float v0, float u1, float v1);

    void setQuad(int x, int y, int width, int height, float u0, float v0, float u1, float v1, float u2, float v2, float u3, float v3, boolean flip);

    void setQuadMirrored(int x, int y, int width, int height, float u0, float v0, float u1, float v1, float u2, float v2, float u3, float v3, boolean flip);

    void setMatrices(int x, int y, int width, int height, Matrix4f model, Matrix4f view);

    void setMatricesMirrored(int x, int y, int width, int height, Matrix4f model, Matrix4f view);

    /**
     * The item setters carry the stack with two long counters and a string key alongside either
     * per-axis scale, depth and RGBA tint or a model and view matrix pair.
     */
    void setItem(int x, int y, int width, int height, float scaleX, float scaleY, float scaleZ, float depth, float r, float g, float b, float a, boolean tint, ItemStack stack, long frame, long played, String key);

    void setItemMatrices(int x, int y, int width, int height, Matrix4f model, Matrix4f view, ItemStack stack, long frame, long played, String key);
}
