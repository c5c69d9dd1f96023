package net.norterio.jaltalix.client.runtime;

import java.util.Locale;

/**
 * The rain debug mode: 0 = off, 1 = the status box, 2 = the status box with rain turned off, so
 * that wetness and rain exposure are published as zero.
 */
public final class CsmRainRuntimeState {
    private static final String[] DEBUG_NAMES = {"Off", "Status", "Rain off"};
    private static final int RAIN_OFF_MODE = 2;

    private static volatile int debugMode;

    private CsmRainRuntimeState() {
    }

    public static void cycleDebugMode() {
        // Cycles 0, 1, 2, 0; the modulus follows DEBUG_NAMES, so a new name adds a mode.
        debugMode = (debugMode + 1) % DEBUG_NAMES.length;
    }

    public static int getDebugMode() {
        return debugMode;
    }

    public static String getDebugName() {
        return DEBUG_NAMES[debugMode];
    }

    public static boolean isRainEnabled() {
        // Only mode 2 turns rain off; the status box of mode 1 leaves it on.
        return debugMode != RAIN_OFF_MODE;
    }

    /**
     * The render mode, whether rain is on, and the published wet and exposure levels, separated
     * by " | ".
     */
    public static String getRuntimeStatus() {
        // For example "Fast | rain on | wet 0.35 | exposure 1.00"; Locale.ROOT keeps the decimal
        // point a dot on any locale.
        return CsmRenderModeRuntimeState.getRenderModeName()
                + " | rain " + (isRainEnabled() ? "on" : "off")
                + " | wet " + String.format(Locale.ROOT, "%.2f", CsmRenderSurfaceRuntimeState.getWetLevel())
                + " | exposure " + String.format(Locale.ROOT, "%.2f", CsmRenderSurfaceRuntimeState.getRainExposureLevel());
    }

    public static void reset() {
        debugMode = 0;
    }
}
