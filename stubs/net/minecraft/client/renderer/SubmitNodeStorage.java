// Stand-in for Minecraft's SubmitNodeStorage: keeps the submitted item draws per order (all at
// order 0 here) for the feature dispatcher.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import org.joml.Matrix4f;

/**
 * Stores only item submits; Minecraft's storage also collects every other kind of submitted draw,
 * and this one has no lists for those.
 */
public class SubmitNodeStorage implements SubmitNodeCollector {
    private final Map<Integer, SubmitNodeCollection> submitsPerOrder = new TreeMap<>();

    public SubmitNodeCollection order(int order) {
        return submitsPerOrder.computeIfAbsent(order, o -> new SubmitNodeCollection());
    }

    public Map<Integer, SubmitNodeCollection> getSubmitsPerOrder() {
        return submitsPerOrder;
    }

    @Override
    public void submitItem(PoseStack pose, ItemDisplayContext displayContext, int lightCoords, int overlayCoords,
                           int outlineColor, int[] tintLayers, List<BakedQuad> quads, RenderType renderType,
                           ItemStackRenderState.FoilType foilType) {
        order(0).getItemSubmits().add(new ItemSubmit(new Matrix4f(pose.last().pose()), displayContext, lightCoords,
            overlayCoords, outlineColor, tintLayers, quads, renderType, foilType));
    }

    public record ItemSubmit(Matrix4f pose, ItemDisplayContext displayContext, int lightCoords, int overlayCoords,
                             int outlineColor, int[] tintLayers, List<BakedQuad> quads, RenderType renderType,
                             ItemStackRenderState.FoilType foilType) {
    }
}
