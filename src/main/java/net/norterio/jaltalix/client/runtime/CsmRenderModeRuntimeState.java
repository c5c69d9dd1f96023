package net.norterio.jaltalix.client.runtime;

import java.util.Locale;

/**
 * The model render mode, "fast" or "ultra". The key is what the config stores; the name is what
 * the player sees.
 */
public final class CsmRenderModeRuntimeState {
    private static final String[] KEYS = {"fast", "ultra"};
    private static final String[] NAMES = {"Fast", "Ultra"};

    private static volatile int mode;

    private CsmRenderModeRuntimeState() {
    }

    public static void toggleRenderMode() {
        // Flips between 0 and 1; mode indexes both KEYS and NAMES, so they must stay the same
        // length.
        mode = (mode + 1) % KEYS.length;
    }

    public static String getRenderModeKey() {
        return KEYS[mode];
    }

    public static String getRenderModeName() {
        return NAMES[mode];
    }

    /**
     * Sets the mode from a stored key; a blank or unknown key gives the first mode, "fast".
     */
    public static void setRenderModeKey(final String key) {
        // For example " Ultra " becomes "ultra"; Locale.ROOT keeps lower-casing the same on every
        // locale.
        final String normalized = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        // Defaulting first means no match leaves "fast".
        mode = 0;
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].equals(normalized)) {
                mode = i;
            }
        }
    }

    public static void reset() {
        mode = 0;
    }
}
