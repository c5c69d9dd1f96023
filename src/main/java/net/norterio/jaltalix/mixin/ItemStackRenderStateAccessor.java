/*
 * Gives read access to an item render state's active layer count and layer array, and both read
 * and write access to its display context.
 */
package net.norterio.jaltalix.mixin;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ItemStackRenderState.class)
public interface ItemStackRenderStateAccessor {
    @Accessor("activeLayerCount")
    int jaltalix$getActiveLayerCount();

    @Accessor("displayContext")
    ItemDisplayContext jaltalix$getDisplayContext();

    /**
     * Uses the same field as the getter above, so callers can change the context in place and read
     * it back.
     */
    @Accessor("displayContext")
    void jaltalix$setDisplayContext(ItemDisplayContext displayContext);

    @Accessor("layers")
    ItemStackRenderState.LayerRenderState[] jaltalix$getLayers();
}
