/*
 * Shows a centered countdown box before a pending animation playback starts, reading the pending
 * entry from the gameplay playback controller on each call and drawing nothing when there is none.
 * Each of the three lines is clipped with an ellipsis before the box is sized to the widest
 * clipped line.
 */
package jaltalix;

import net.norterio.jaltalix.client.playback.VmdPlaybackController;
import net.norterio.jaltalix.client.runtime.CsmGameplayPlaybackAccess;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class PlaybackOverlay {
    private PlaybackOverlay() {
    }

    public static void render(GuiGraphics gfx, Minecraft mc) {
        if (mc == null || mc.player == null || mc.gameMode == null || mc.screen != null || mc.options.hideGui) {
            return;
        }

        VmdPlaybackController controller = CsmGameplayPlaybackAccess.controller();
        if (controller == null) {
            return;
        }

        VmdPlaybackController.PendingPlaybackOverlay pending = controller.getPendingPlaybackOverlay();
        if (pending == null) {
            return;
        }

        Font font = mc.font;
        // Leaves 12 pixels on each side but never drops below 80, so very narrow windows still
        // show some text.
        int maxTextWidth = Math.max(80, gfx.guiWidth() - 24);
        Component[] lines = new Component[]{
                Component.literal("[JaltaLix] Starting in " + pending.secondsRemaining()),
                Component.literal("Animation: " + orDash(pending.animationName())),
                Component.literal("Camera: " + orDash(pending.cameraName()) + " | BGM: " + orDash(pending.bgmName()))
        };

        int textWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            // Lines are replaced with their clipped text so the width measured here matches what
            // is drawn later.
            String clipped = truncate(font, lines[i].getString(), maxTextWidth);
            lines[i] = Component.literal(clipped);
            textWidth = Math.max(textWidth, font.width(lines[i]));
        }

        int boxWidth = textWidth + 8;
        int lineCount = lines.length;
        int lineHeight = 10;
        int boxHeight = 4 + lineCount * lineHeight + 4;
        int left = (gfx.guiWidth() - boxWidth) / 2;
        int top = gfx.guiHeight() / 2 - 54;

        gfx.fill(left, top, left + boxWidth, top + boxHeight, 0xB0101010);
        gfx.fill(left, top, left + boxWidth, top + 1, 0xCC4FC3F7);

        int textY = top + 4;
        for (int i = 0; i < lines.length; i++) {
            // The countdown line is white; the name lines use a pale blue.
            int color = i == 0 ? 0xFFFFFFFF : 0xFFD8E6F5;
            gfx.drawCenteredString(font, lines[i], gfx.guiWidth() / 2, textY, color);
            textY += lineHeight;
        }
    }

    private static String orDash(String value) {
        return value == null || value.isBlank() ? "-" : value;
    }

    /**
     * Grows a prefix one character at a time until prefix plus ellipsis would pass maxWidth,
     * measuring the whole prefix each step; if not even one character fits, only the ellipsis is
     * returned.
     */
    private static String truncate(Font font, String text, int maxWidth) {
        if (text == null || text.isEmpty() || font.width(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        StringBuilder out = new StringBuilder(text.length());

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (font.width(out.toString() + c) + ellipsisWidth > maxWidth) {
                break;
            }
            out.append(c);
        }

        if (out.isEmpty()) {
            return ellipsis;
        }
        return out.append(ellipsis).toString();
    }
}
