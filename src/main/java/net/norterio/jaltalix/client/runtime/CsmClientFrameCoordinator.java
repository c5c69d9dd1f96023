/*
 * Runs the per-frame work around rendering. beginFrame advances the render frame counter and
 * passes it to the current world renderer, if any. onRenderFrame first finalizes pending hot
 * loads, then records whether the camera crossed between first person and any other view, feeds
 * player state while the pipeline is active, applies the first-person view and runs the debug
 * hooks. The switch flag persists until consumeCameraSwitchResync reads and clears it, and reset
 * clears both fields.
 */
package net.norterio.jaltalix.client.runtime;

import jaltalix.WorldRendererContext;

import net.norterio.jaltalix.client.camera.LegacyFirstPersonView;
import net.norterio.jaltalix.core.GraphPipelineManager;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

public final class CsmClientFrameCoordinator {
    /**
     * Null until the first frame is observed, so the first frame can never flag a switch.
     */
    private static CameraType lastObservedCameraType;
    private static boolean pendingCameraSwitchResync;

    private CsmClientFrameCoordinator() {
    }

    public static void beginFrame() {
        final long renderFrame = CsmClientRuntime.advanceRenderFrame();
        final WorldRendererContext worldRenderer = CsmWorldRendererAccess.current();
        if (worldRenderer != null) {
            worldRenderer.setRenderFrame(renderFrame);
            worldRenderer.beginFrame();
        }
    }

    public static void onRenderFrame(final Runnable playerFeedCallback) {
        CsmClientRenderHooks.tryFinalize();

        final Minecraft minecraft = Minecraft.getInstance();
        final GraphPipelineManager graphPipeline = CsmClientRuntime.graphPipeline();
        final CameraType cameraType = minecraft.options.getCameraType();
        // Only a change of first-person status counts; switching between the two third-person
        // views sets nothing. Once set, the flag stays set even if the camera switches back before
        // it is consumed.
        if (lastObservedCameraType != null
                && lastObservedCameraType.isFirstPerson() != cameraType.isFirstPerson()) {
            pendingCameraSwitchResync = true;
        }
        lastObservedCameraType = cameraType;

        if (graphPipeline != null && graphPipeline.isActive()) {
            playerFeedCallback.run();
        }

        final WorldRendererContext worldRenderer = CsmWorldRendererAccess.current();
        if (worldRenderer != null && LegacyFirstPersonView.isFeatureActive(minecraft)) {
            worldRenderer.applyFirstPersonView();
        }

        final CsmClientDebugHooks debugHooks = CsmClientDebugHooksAccess.hooks();
        debugHooks.renderFrame(graphPipeline);
        debugHooks.flushPendingPipelineActions(graphPipeline);
    }

    /**
     * Read-and-clear, so each detected switch is reported once.
     */
    public static boolean consumeCameraSwitchResync() {
        final boolean requested = pendingCameraSwitchResync;
        pendingCameraSwitchResync = false;
        return requested;
    }

    public static void reset() {
        lastObservedCameraType = null;
        pendingCameraSwitchResync = false;
    }
}
