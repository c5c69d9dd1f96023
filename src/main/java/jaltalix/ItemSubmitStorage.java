/*
 * Draws each submitted item at once into the buffer source given at construction, by handing the
 * call's arguments to ItemRenderer.renderItem.
 */
package jaltalix;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

final class ItemSubmitStorage extends SubmitNodeStorage {

    /**
     * Target for every item draw, set once in the constructor.
     */
    private MultiBufferSource bufferSource;

    ItemSubmitStorage(MultiBufferSource bufferSource) {
        this.bufferSource = bufferSource;
    }

    @Override
    public void submitItem(PoseStack pose, ItemDisplayContext displayContext,
                            int lightCoords, int overlayCoords, int outlineColor,
                            int[] tintLayers, List<BakedQuad> quads,
                            RenderType renderType,
                            ItemStackRenderState.FoilType foilType) {
        // Every argument except outlineColor is passed through unchanged, together with the stored
        // buffer source.
        ItemRenderer.renderItem(displayContext, pose, this.bufferSource,
                lightCoords, overlayCoords, tintLayers, quads, renderType, foilType);
    }
}
