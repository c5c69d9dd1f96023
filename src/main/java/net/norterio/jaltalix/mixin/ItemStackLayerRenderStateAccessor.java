/*
 * Exposes private fields of an item layer's render state as getters generated by Mixin. This lets
 * code copy or inspect a layer's transform, render type, foil type, tints, special renderer,
 * lighting flag, particle icon and extents. Callers cast a LayerRenderState instance to this
 * interface to use them.
 */
package net.norterio.jaltalix.mixin;

import java.util.function.Supplier;

import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemStackRenderState.LayerRenderState.class)
public interface ItemStackLayerRenderStateAccessor {
    @Accessor("transform")
    ItemTransform jaltalix$getTransform();

    @Accessor("renderType")
    RenderType jaltalix$getRenderType();

    @Accessor("foilType")
    ItemStackRenderState.FoilType jaltalix$getFoilType();

    @Accessor("tintLayers")
    int[] jaltalix$getTintLayers();

    @Accessor("specialRenderer")
    SpecialModelRenderer<?> jaltalix$getSpecialRenderer();

    /**
     * Typed as Object, so callers must cast the argument to whatever the layer's special renderer
     * takes.
     */
    @Accessor("argumentForSpecialRendering")
    Object jaltalix$getArgumentForSpecialRendering();

    @Accessor("usesBlockLight")
    boolean jaltalix$getUsesBlockLight();

    @Accessor("particleIcon")
    TextureAtlasSprite jaltalix$getParticleIcon();

    /**
     * The wildcard type means callers must know what the supplier yields before using its value.
     */
    @Accessor("extents")
    Supplier<?> jaltalix$getExtents();
}
