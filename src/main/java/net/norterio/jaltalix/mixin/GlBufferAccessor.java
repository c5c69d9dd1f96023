package net.norterio.jaltalix.mixin;

import com.mojang.blaze3d.opengl.GlBuffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor para leer el handle crudo de un GlBuffer de Minecraft.
 */
@Mixin(GlBuffer.class)
public interface GlBufferAccessor {
    /**
     * Returns the raw GL buffer name held by the GlBuffer.
     */
    @Accessor("handle")
    int jaltalix$getHandle();
}
