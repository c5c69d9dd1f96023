// Stand-in for Minecraft's GuiEntityRenderState: the GUI entity preview being drawn.
package net.minecraft.client.gui.render.state.pip;

public class GuiEntityRenderState {
}
