package jaltalix;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;

/**
 * HUD ring of the held item's equip targets around the crosshair. While it is active the mouse
 * stays released and world clicks are swallowed (MouseHandlerMixin).
 */
public final class EquipmentRingOverlay {
    private static final int RADIUS = 48;

    private static boolean active;

    private EquipmentRingOverlay() {
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Draws one label box per target of the main-hand item, evenly spaced on a circle around the
     * screen centre, the first one straight above. Hidden like the other HUD overlays.
     */
    public static void render(GuiGraphics gfx, Minecraft mc) {
        // Nothing is drawn while a screen is open or the HUD is hidden, even with the ring active.
        if (!active || mc == null || mc.player == null || mc.screen != null || mc.options.hideGui) {
            return;
        }
        List<EquipTarget> targets = EquipTarget.getTargetsFor(mc.player.getMainHandItem());
        int centerX = gfx.guiWidth() / 2;
        int centerY = gfx.guiHeight() / 2;
        for (int i = 0; i < targets.size(); i++) {
            // Starting at -π/2 puts the first target straight up, since GUI y grows downwards.
            // E.g. four targets sit top, right, bottom, left. An empty list skips the loop, so
            // there is no division by zero.
            double angle = -Math.PI / 2.0 + i * 2.0 * Math.PI / targets.size();
            int x = centerX + (int) Math.round(Math.cos(angle) * RADIUS);
            int y = centerY + (int) Math.round(Math.sin(angle) * RADIUS);
            String label = I18n.get(targets.get(i).label);
            int halfWidth = mc.font.width(label) / 2 + 3;
            // The box is 12 px tall around y, with 3 px padding on each side of the label.
            gfx.fill(x - halfWidth, y - 6, x + halfWidth, y + 6, 0xB0101010);
            gfx.drawCenteredString(mc.font, label, x, y - 4, 0xFFFFFFFF);
        }
    }
}
