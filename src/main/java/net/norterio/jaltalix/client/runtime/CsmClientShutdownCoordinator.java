package net.norterio.jaltalix.client.runtime;

import jaltalix.BackendHolder;
import jaltalix.DebugLog;
import jaltalix.NativeEngine;

import net.norterio.jaltalix.client.playback.VmdPlaybackController;

/**
 * The stop chain, also run when bootstrap fails half-way. It leaves ModelAdapter.instance set,
 * because a mixin reads it every frame.
 */
public final class CsmClientShutdownCoordinator {
    private CsmClientShutdownCoordinator() {
    }

    /**
     * Stops playback while the engine still runs, frees the current model, closes the engine, then
     * resets every hook and runtime state, so later frames and ticks find nothing to do.
     */
    public static void shutdown(final VmdPlaybackController gameplayPlaybackController) {
        // Restoring the preview also stops the playback's music.
        gameplayPlaybackController.stop(true);

        // The model is released while the engine still runs; NativeEngine.shutdown() comes after.
        CsmClientModelStateCoordinator.cleanupCurrentModel();
        // With the config cleared, a later resource reload loads nothing.
        CsmClientRuntime.setConfig(null);
        NativeEngine.shutdown();

        CsmClientRenderHooks.reset();
        CsmAvatarRenderAdjuster.reset();
        CsmClientFrameCoordinator.reset();
        CsmSurfaceRuntimeTracker.reset();
        CsmClientPlayerStateCoordinator.resetTracking();
        BackendHolder.resetBackend();
        DebugLog.clearLogged();

        // The access points go back to their no-op or null defaults, so later frames and ticks
        // find nothing to do.
        CsmClientDebugHooksAccess.reset();
        CsmGameplayPlaybackAccess.reset();
        CsmSceneFboProvider.reset();
        CsmLightmapTextureProvider.reset();
        CsmClientCoordinatorAccess.reset();
        CsmClientModelLifecycleAccess.reset();
        CsmPhysicsModeRuntimeState.reset();
        CsmRenderModeRuntimeState.reset();
        CsmRenderDebugRuntimeState.reset();
        CsmRainRuntimeState.reset();
    }
}
