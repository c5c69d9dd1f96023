// Stand-in for Minecraft's ItemStackRenderState: an item's layers as prepared for drawing.
package net.minecraft.client.renderer.item;

import java.util.function.Supplier;
import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Holds layer fields but none of Minecraft's methods for adding layers, drawing them or clearing
 * the state.
 */
public class ItemStackRenderState {
    private ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    private int activeLayerCount;
    private LayerRenderState[] layers = new LayerRenderState[0];

    public enum FoilType {
        NONE,
        STANDARD,
        SPECIAL
    }

    public class LayerRenderState {
        private ItemTransform transform;
        private RenderType renderType;
        private FoilType foilType = FoilType.NONE;
        private int[] tintLayers = new int[0];
        private SpecialModelRenderer<Object> specialRenderer;
        private Object argumentForSpecialRendering;
        private boolean usesBlockLight;
        private TextureAtlasSprite particleIcon;
        private Supplier<?> extents;
    }
}
