// Stand-in for Minecraft's InventoryScreen: its entity preview, which the mod hooks. Nothing is
// rasterised; the preview box is recorded as an `entity x1,y1,x2,y2` line.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, int x1, int y1, int x2, int y2, int scale,
                                                           float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        graphics.drawn.add(String.format("entity %d,%d,%d,%d", x1, y1, x2, y2));
    }
}
