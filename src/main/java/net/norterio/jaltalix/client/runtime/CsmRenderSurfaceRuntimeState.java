package net.norterio.jaltalix.client.runtime;

/**
 * The surface levels the tracker publishes each tick for the renderer: wetness (negative when
 * submerged, positive from rain), rain exposure and dust, each 0 to 1 in magnitude.
 */
public final class CsmRenderSurfaceRuntimeState {
    /**
     * No clamping here; each level is written and read on its own, and keeping it in range is the
     * tracker's job.
     */
    private static volatile float wetLevel;
    private static volatile float rainExposureLevel;
    private static volatile float dustLevel;

    private CsmRenderSurfaceRuntimeState() {
    }

    public static void setWetLevel(final float level) {
        wetLevel = level;
    }

    public static float getWetLevel() {
        return wetLevel;
    }

    public static void setRainExposureLevel(final float level) {
        rainExposureLevel = level;
    }

    public static float getRainExposureLevel() {
        return rainExposureLevel;
    }

    public static void setDustLevel(final float level) {
        dustLevel = level;
    }

    public static float getDustLevel() {
        return dustLevel;
    }
}
