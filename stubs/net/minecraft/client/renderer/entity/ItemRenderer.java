// Stand-in for Minecraft's ItemRenderer: draws item quads into a buffer source; nothing is
// rasterised here.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * The empty body writes no quads to bufferSource, whereas Minecraft's renderItem emits the item's
 * geometry into it.
 */
public class ItemRenderer {
    public static void renderItem(ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource bufferSource,
                                  int lightCoords, int overlayCoords, int[] tintLayers, List<BakedQuad> quads,
                                  RenderType renderType, ItemStackRenderState.FoilType foilType) {
    }
}
