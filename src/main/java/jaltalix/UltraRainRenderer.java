package jaltalix;

/**
 * The frame renderer of the ultra rain mode, with the state of its rain capture. Nothing creates
 * one yet, so the capture hotkey reports that capture is unavailable.
 */
public final class UltraRainRenderer implements FrameRenderer {
    /**
     * Public and mutable; starts as IDLE, the only RainCaptureState value.
     */
    public RainCaptureState captureState = RainCaptureState.IDLE;
}
