// Stand-in for Minecraft's RenderType: how a piece of geometry is drawn.
package net.minecraft.client.renderer.rendertype;

public class RenderType {
}
