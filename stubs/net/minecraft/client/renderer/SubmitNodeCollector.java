// Stand-in for Minecraft's SubmitNodeCollector: what renderers submit draws to.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Declares only item submission, while Minecraft's collector also has methods for submitting
 * models, text, shadows and other draws.
 */
public interface SubmitNodeCollector {
    void submitItem(PoseStack pose, ItemDisplayContext displayContext, int lightCoords, int overlayCoords,
                    int outlineColor, int[] tintLayers, List<BakedQuad> quads, RenderType renderType,
                    ItemStackRenderState.FoilType foilType);
}
