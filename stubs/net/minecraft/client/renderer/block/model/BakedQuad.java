// Stand-in for Minecraft's BakedQuad: one quad of a baked item or block model.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
}
