// Stand-in for Minecraft's GuiEntityRenderer (draws an entity preview into a GUI texture); the mod
// hooks its renderToTexture.
package net.minecraft.client.gui.render.pip;

public class GuiEntityRenderer {
}
