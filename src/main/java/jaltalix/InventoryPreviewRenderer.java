package jaltalix;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Draws the whole loaded model into a GUI box, such as the inventory's player preview: the model's
 * height fills nine tenths of the box, centred in it and turned by the preview rotation.
 */
public final class InventoryPreviewRenderer {
    /**
     * The label names the preview for its caller; drawing does not use it.
     */
    public InventoryPreviewRenderer(String label) {
    }

    /**
     * Returns false when nothing was drawn, for a model without height or a failed draw.
     */
    public boolean render(GuiGraphics guiGraphics, WorldRendererContext context, CsmModelHandle model,
                          int x, int y, int width, int height, FacingRotation rotation) {
        float modelHeight = model.getHeight();
        // Guards the division below. A flat or empty model has no height to fit.
        if (modelHeight <= 0.0f) {
            return false;
        }
        // E.g. a box 100 px tall and a model 20 units high give 100 * 0.9 / 20 = 4.5 px per unit.
        float pixelsPerUnit = height * 0.9f / modelHeight;
        // GUI y grows downwards, so the model is flipped upright.
        Matrix4f pose = new Matrix4f()
            .translate(x + width * 0.5f, y + height * 0.5f, 0.0f)
            .scale(pixelsPerUnit, -pixelsPerUnit, pixelsPerUnit)
            .rotate(new Quaternionf(rotation.x, rotation.y, rotation.z, rotation.w))
            .translate(-(model.getMinX() + model.getMaxX()) * 0.5f, -model.getCenterY(), -(model.getMinZ() + model.getMaxZ()) * 0.5f);
        // The matrix steps act on a point last-first: centre on the bounds, rotate, scale with y
        // flipped, then move to the box centre.
        return context.drawModel(pose, 1.0f);
    }
}
