/*
 * Each view is an index into its name array, which only the cycle methods and reset change, so a
 * name lookup stays in range; reset sets both back to index 0, "Off".
 */
package net.norterio.jaltalix.client.runtime;

/**
 * The shadow and normal debug views, each cycled through its modes by a hotkey and shown by name.
 */
public final class CsmRenderDebugRuntimeState {
    private static final String[] SHADOW_DEBUG_NAMES = {"Off", "On"};
    private static final String[] NORMAL_DEBUG_NAMES = {"Off", "On"};

    private static volatile int shadowDebugMode;
    private static volatile int normalDebugMode;

    private CsmRenderDebugRuntimeState() {
    }

    public static void cycleShadowDebug() {
        // Taking the remainder by the array length wraps the index: with two names, 0 becomes 1
        // and 1 becomes 0.
        shadowDebugMode = (shadowDebugMode + 1) % SHADOW_DEBUG_NAMES.length;
    }

    public static String getShadowDebugName() {
        return SHADOW_DEBUG_NAMES[shadowDebugMode];
    }

    public static void cycleNormalDebug() {
        normalDebugMode = (normalDebugMode + 1) % NORMAL_DEBUG_NAMES.length;
    }

    public static String getNormalDebugName() {
        return NORMAL_DEBUG_NAMES[normalDebugMode];
    }

    public static void reset() {
        shadowDebugMode = 0;
        normalDebugMode = 0;
    }
}
