package jaltalix;

import net.minecraft.client.Minecraft;

/**
 * Tracks the open radial menu, so that the radial menu key selects through it while it is up.
 */
public final class RadialMenuRuntime {
    /**
     * Set by the screen's init, and cleared on activate or once another screen replaces it.
     */
    private static RadialMenuScreen menu;

    private RadialMenuRuntime() {
    }

    static void open(RadialMenuScreen screen) {
        menu = screen;
    }

    public static boolean isActive() {
        return menu != null;
    }

    /**
     * Runs the menu's highlighted entry, or closes the menu when none is highlighted.
     */
    public static void activate() {
        RadialMenuScreen screen = menu;
        if (screen != null) {
            // Cleared before the entry runs, so the entry can open a new menu without it being
            // forgotten, and a second activate does nothing.
            menu = null;
            screen.activateHighlighted();
        }
    }

    /**
     * Forgets the menu once it is no longer the open screen (closed with Escape or replaced).
     */
    public static void tick(Minecraft minecraft) {
        if (menu != null && minecraft.screen != menu) {
            menu = null;
        }
    }
}
