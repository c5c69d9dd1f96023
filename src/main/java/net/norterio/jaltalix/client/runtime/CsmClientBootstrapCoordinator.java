/*
 * Wires the client runtime at startup. It registers the environment, installs the model holder,
 * renderer factory and backend, binds the static hook points to coordinator methods, and then
 * starts the native engine. Because the hooks are installed before the engine starts, a failed
 * start shuts down with the same controller and returns false, skipping debug hooks, config
 * loading and the ready mark. On success it installs or resets debug hooks, links the gameplay
 * camera reset to the playback controller, loads the config, marks hot loading ready and returns
 * true. tick then handles hotkeys and the per-tick runtime each client tick.
 */
package net.norterio.jaltalix.client.runtime;

import jaltalix.ModelRenderer;
import jaltalix.SceneRenderState;
import jaltalix.BackendHolder;
import jaltalix.ClientRenderBackend;
import jaltalix.NativeEngine;
import jaltalix.ModelAdapter;
import jaltalix.ModelHolder;
import jaltalix.LightmapTextureId;
import jaltalix.ModelRendererRegistry;

import java.util.Objects;
import java.util.function.Supplier;

import net.norterio.jaltalix.client.camera.GameplayCameraHooks;
import net.norterio.jaltalix.client.playback.VmdPlaybackController;
import net.minecraft.client.Minecraft;

public final class CsmClientBootstrapCoordinator {
    private CsmClientBootstrapCoordinator() {
    }

    /**
     * Developer mode is off, and the supplier returns null, so debug hooks fall back to their
     * reset state.
     */
    public static boolean bootstrap(
            final java.nio.file.Path configDir,
            final java.nio.file.Path gameDir,
            final VmdPlaybackController gameplayPlaybackController
    ) {
        return bootstrap(configDir, gameDir, gameplayPlaybackController, false, () -> null);
    }

    public static boolean bootstrap(
            final java.nio.file.Path configDir,
            final java.nio.file.Path gameDir,
            final VmdPlaybackController gameplayPlaybackController,
            final Supplier<? extends CsmClientDebugHooks> debugHooksFactory
    ) {
        // Same as the full overload with developer mode off.
        return bootstrap(configDir, gameDir, gameplayPlaybackController, false, debugHooksFactory);
    }

    public static boolean bootstrap(
            final java.nio.file.Path configDir,
            final java.nio.file.Path gameDir,
            final VmdPlaybackController gameplayPlaybackController,
            final boolean developerMode,
            final Supplier<? extends CsmClientDebugHooks> debugHooksFactory
    ) {
        // Checked before any global state changes, so a null argument fails without leaving hooks
        // half installed.
        Objects.requireNonNull(gameplayPlaybackController, "gameplayPlaybackController");
        Objects.requireNonNull(debugHooksFactory, "debugHooksFactory");

        CsmClientEnvironment.register(configDir, gameDir, developerMode);
        ModelAdapter.instance = new ModelHolder();
        ModelRendererRegistry.setFactory(bindings -> new ModelRenderer(bindings, ClientRenderBackend.INSTANCE));
        BackendHolder.setBackend(ClientRenderBackend.INSTANCE);
        CsmAvatarRenderAdjuster.setAdjuster(CsmClientPlayerStateCoordinator::applyAvatarRenderAdjustments);
        CsmGameplayPlaybackAccess.setResolver(() -> gameplayPlaybackController);
        // A true flag selects the overlay framebuffer and false selects the main scene
        // framebuffer.
        CsmSceneFboProvider.setResolver(modelOverlay -> modelOverlay
                ? SceneRenderState.overlayFramebuffer()
                : SceneRenderState.sceneFramebuffer());
        CsmLightmapTextureProvider.setResolver(LightmapTextureId::getLightmapId);
        CsmClientRenderHooks.setBeginFrameHook(CsmClientFrameCoordinator::beginFrame);
        // feedPlayerState is passed as the callback that onRenderFrame runs only while the graph
        // pipeline is active.
        CsmClientRenderHooks.setEndFrameHook(() ->
                CsmClientFrameCoordinator.onRenderFrame(CsmClientPlayerStateCoordinator::feedPlayerState));
        // The config is read on each call rather than captured here, so later config changes reach
        // finalization.
        CsmClientRenderHooks.setTryFinalizeHook(() ->
                CsmClientHotLoadCoordinator.tryFinalize(CsmClientRuntime.config()));
        CsmClientRenderHooks.setLoadingCheck(CsmClientHotLoadCoordinator::isLoading);
        CsmClientRenderHooks.setShadowPassCheck(SceneRenderState::isShadowPass);
        CsmClientRenderHooks.setPlaceholderRenderer(ModelRenderer::renderPlaceholder);
        CsmClientCoordinatorAccess.setHotLoadModelHook(CsmClientConfigCoordinator::hotLoadModel);
        CsmClientCoordinatorAccess.setSaveConfigHook(CsmClientConfigCoordinator::updateAndSaveConfig);
        CsmClientCoordinatorAccess.setApplyRuntimeConfigHook(CsmClientConfigCoordinator::applyRuntimeConfig);
        CsmClientModelLifecycleAccess.setCleanupCurrentModelHook(CsmClientModelStateCoordinator::cleanupCurrentModel);
        CsmClientModelLifecycleAccess.setPreTickCallback(CsmClientPlayerStateCoordinator::feedPlayerState);
        CsmClientModelLifecycleAccess.setLoadedModelPublisher(CsmClientModelStateCoordinator::publishLoadedModel);

        // If the engine fails to start, the hooks above are already installed, so shutdown runs
        // with the same controller before false is returned.
        try {
            NativeEngine.initialize(CsmClientEnvironment.gameDir());
        } catch (Exception e) {
            System.err.println("[JaltaLix] Failed to initialize native engine: " + e.getMessage());
            e.printStackTrace();
            CsmClientShutdownCoordinator.shutdown(gameplayPlaybackController);
            return false;
        }

        // A factory that fails to link leaves the debug hooks reset to their default rather than
        // aborting startup.
        final CsmClientDebugHooks debugHooks = createDebugHooks(debugHooksFactory);
        if (debugHooks != null) {
            CsmClientDebugHooksAccess.setHooks(debugHooks);
        } else {
            CsmClientDebugHooksAccess.reset();
        }

        gameplayPlaybackController.setGameplayCameraResetHook(GameplayCameraHooks::clearLastAppliedGameplayCameraSnapshot);
        // Reached only after the engine has started; hot loading is marked ready last, once the
        // config has been initialized.
        CsmClientConfigCoordinator.initializeConfig();
        CsmClientHotLoadCoordinator.markReady();
        return true;
    }

    /**
     * Hotkeys are handled first, with the current shift state, pipeline and config passed in and
     * config saving, physics mode access and rain capture passed as callbacks; the general tick
     * coordinator runs after them.
     */
    public static void tick(final Minecraft minecraft, final CsmClientHotkeyBindings hotkeyBindings, final VmdPlaybackController playbackController) {
        CsmClientHotkeyCoordinator.tick(
                minecraft,
                hotkeyBindings,
                CsmClientInputHelper.isShiftDown(minecraft),
                CsmClientRuntime.graphPipeline(),
                CsmClientRuntime.config(),
                CsmClientConfigCoordinator::saveConfig,
                CsmPhysicsModeRuntimeState::getMode,
                CsmPhysicsModeRuntimeState::setMode,
                playbackController,
                CsmClientUltraRainCaptureCoordinator::handleHotkey
        );
        CsmClientTickRuntimeCoordinator.tick(minecraft);
    }

    /**
     * Only LinkageError is caught, for example a class missing from the optional ImGui runtime;
     * other exceptions from the factory propagate out of bootstrap.
     */
    private static CsmClientDebugHooks createDebugHooks(final Supplier<? extends CsmClientDebugHooks> debugHooksFactory) {
        try {
            return debugHooksFactory.get();
        } catch (LinkageError error) {
            System.err.println("[JaltaLix] Debug hooks disabled because optional ImGui runtime dependencies are unavailable: "
                    + error.getClass().getSimpleName() + ": " + error.getMessage());
            return null;
        }
    }
}
