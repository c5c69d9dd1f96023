package jaltalix;

/**
 * The state of an ultra rain capture. No capture is ever started, so it stays idle.
 */
public enum RainCaptureState {
    /**
     * IDLE is the only state and the initial value of UltraRainRenderer.captureState.
     */
    IDLE
}
