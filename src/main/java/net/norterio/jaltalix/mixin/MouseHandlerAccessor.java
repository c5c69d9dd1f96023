/*
 * Gives write access to the mouse handler's stored cursor x and y positions.
 */
package net.norterio.jaltalix.mixin;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MouseHandler.class)
public interface MouseHandlerAccessor {
    @Accessor("xpos")
    void jaltalix$setXpos(double value);

    @Accessor("ypos")
    void jaltalix$setYpos(double value);
}
