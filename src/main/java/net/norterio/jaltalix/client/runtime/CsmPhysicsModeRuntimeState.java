package net.norterio.jaltalix.client.runtime;

/**
 * The physics mode handed to the pipeline every frame: 0 = position only (no acceleration),
 * 1 = full acceleration.
 */
public final class CsmPhysicsModeRuntimeState {
    private static volatile int mode;

    private CsmPhysicsModeRuntimeState() {
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(final int mode) {
        // Not checked: any int is stored as given.
        CsmPhysicsModeRuntimeState.mode = mode;
    }

    public static void reset() {
        // Back to 0, position only.
        mode = 0;
    }
}
