/*
 * Keeps a global menu background mode, cycled by nextMode, and draws the matching fill or texture
 * behind a screen. The mode also indexes a translation key for its label and selects text colors.
 * All state is static, so every screen shares one mode.
 */
package jaltalix;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

public final class MenuBackground {
    /**
     * The modes are plain values that index backgroundKeys; MODE_COUNT is their number.
     */
    private static int MODE_DEFAULT       = 0;
    private static int MODE_DIRT          = 1;
    private static int MODE_BLACK         = 2;
    private static int MODE_WHITE         = 3;
    private static int MODE_TRANSPARENT   = 4;
    private static final int MODE_COUNT = 5;

    private static final String[] backgroundKeys = new String[]{"csm.bg.default", "csm.bg.dirt", "csm.bg.black", "csm.bg.white", "csm.bg.transparent"};
    private static int overlayAlpha = 85;
    private static int mode = MODE_DEFAULT;

    /**
     * Wraps after the last mode: 4 + 1 = 5, and 5 % 5 = 0 returns to the default.
     */
    public static void nextMode() {
        mode = (mode + 1) % MODE_COUNT;
    }

    private static int getMode() {
        return mode;
    }

    private static String getLabel() {
        return I18n.get(backgroundKeys[mode]);
    }

    /**
     * White mode gets its own primary and secondary text colors; every other mode shares the
     * remaining pair.
     */
    private static int getTextColor() {
        return mode == MODE_WHITE ? -14540254 : -1;
    }

    private static int getSecondaryColor() {
        return mode == MODE_WHITE ? -10066330 : -5592406;
    }

    /**
     * Colors are packed ARGB ints. Default mode draws its fill only when toast is false.
     * Transparent mode matches no branch and draws nothing.
     */
    public static void render(GuiGraphics graphics, int width, int height, boolean toast) {
        if (mode == MODE_DEFAULT) {
            if (!toast) {
                graphics.fill(0, 0, width, height, -1072689136);
            }
        } else if (mode == MODE_DIRT) {
            // Draws Screen.MENU_BACKGROUND over the full width and height from the origin.
            Screen.renderMenuBackgroundTexture(graphics, Screen.MENU_BACKGROUND, 0, 0, 0.0f, 0.0f, width, height);
        } else if (mode == MODE_BLACK) {
            graphics.fill(0, 0, width, height, -16777216);
        } else if (mode == MODE_WHITE) {
            graphics.fill(0, 0, width, height, -1);
        }
    }
}
