// Stand-in for Minecraft's ItemInHandRenderer (first-person hands); the mod hooks its
// renderHandsWithItems.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
