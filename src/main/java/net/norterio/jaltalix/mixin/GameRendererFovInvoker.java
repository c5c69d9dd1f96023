/*
 * Lets other code call GameRenderer's private getFov. Such calls still pass through any injections
 * on getFov, including GameRendererMixin's playback FOV override.
 */
package net.norterio.jaltalix.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker accessor for the private GameRenderer FOV logic.
 */
@Mixin(GameRenderer.class)
public interface GameRendererFovInvoker {
    @Invoker("getFov")
    float jaltalix$invokeGetFov(Camera camera, float partialTicks, boolean useFovSetting);
}
