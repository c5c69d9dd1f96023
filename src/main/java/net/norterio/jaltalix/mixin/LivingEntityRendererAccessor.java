/*
 * Gives read access to a living entity renderer's private list of render layers.
 */
package net.norterio.jaltalix.mixin;

import java.util.List;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererAccessor {
    @Accessor("layers")
    List<?> jaltalix$getLayers();
}
