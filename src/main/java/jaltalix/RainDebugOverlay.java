/*
 * Draws a rain debug panel in the top-right corner while the rain runtime reports a nonzero debug
 * mode, with a header naming that mode followed by the runtime status wrapped across lines.
 */
package jaltalix;

import java.util.ArrayList;
import java.util.List;

import net.norterio.jaltalix.client.runtime.CsmRainRuntimeState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class RainDebugOverlay {
    private RainDebugOverlay() {
    }

    public static void render(GuiGraphics gfx, Minecraft mc) {
        if (mc == null || mc.player == null || mc.gameMode == null || mc.screen != null || mc.options.hideGui) {
            return;
        }

        if (CsmRainRuntimeState.getDebugMode() == 0) {
            return;
        }

        List<String> lines = new ArrayList<>();
        lines.add("RAIN DEBUG | " + CsmRainRuntimeState.getDebugName());
        wrapStatus(lines, mc, CsmRainRuntimeState.getRuntimeStatus());

        int innerW = 0;
        for (String line : lines) {
            innerW = Math.max(innerW, mc.font.width(line));
        }

        int pad = 3;
        int w = innerW + pad * 2;
        int h = lines.size() * 10 + pad * 2;
        // The box is right-aligned with a 4-pixel margin, so it grows leftward as lines get wider.
        int left = gfx.guiWidth() - w - 4;
        int top = 4;

        gfx.fill(left, top, left + w, top + h, 0xB0101010);
        gfx.fill(left, top, left + w, top + 1, 0xCC7ACBFF);

        for (int i = 0; i < lines.size(); i++) {
            int color = i == 0 ? 0xFFEAF7FF : 0xFFFFFFFF;
            gfx.drawString(mc.font, lines.get(i), left + pad, top + pad + i * 10, color, false);
        }
    }

    /**
     * Splits the status on " | " and greedily packs segments into lines no wider than half the GUI
     * width, at least 180; segments are never split, and the first one always joins the "status: "
     * prefix even when too wide.
     */
    private static void wrapStatus(List<String> lines, Minecraft mc, String status) {
        // A null or blank status is shown as "Fast".
        String safe = status == null || status.isBlank() ? "Fast" : status;
        String[] parts = safe.split(" \\| ");
        int maxStatusWidth = Math.max(180, mc.getWindow().getGuiScaledWidth() / 2);
        String line = "status: ";
        for (String part : parts) {
            String next = line.endsWith(": ") ? line + part : line + " | " + part;
            if (mc.font.width(next) > maxStatusWidth && !line.endsWith(": ")) {
                lines.add(line);
                line = part;
            } else {
                line = next;
            }
        }
        lines.add(line);
    }
}
