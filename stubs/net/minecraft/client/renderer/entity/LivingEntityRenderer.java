// Stand-in for Minecraft's LivingEntityRenderer, the class the mod's submit hook is applied to. An
// interface here, so that the host can join PlayerRendererMixin to it as applying the mixin does.
package net.minecraft.client.renderer.entity;

public interface LivingEntityRenderer {
}
