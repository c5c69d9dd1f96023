/*
 * Static handlers that each carry out one hotkey action and report the outcome as an action-bar
 * line through notifyPlayer. The class keeps no state of its own. It reads and changes the runtime
 * state classes, the graph pipeline, the playback controller, the model adapter and the debug
 * hooks that it is handed or looks up. CsmClientHotkeyCoordinator calls most of these once per
 * consumed click, so each call handles one press. cyclePhysicsMode returns the new mode instead of
 * storing it.
 */
package net.norterio.jaltalix.client.runtime;

import jaltalix.CameraBenchmarkScreen;
import jaltalix.ModelAdapter;
import jaltalix.ModelConfig;
import jaltalix.ParentScreen;
import jaltalix.PerfHudOverlay;
import jaltalix.RadialMenuRuntime;
import jaltalix.RadialMenuScreen;

import java.nio.file.Path;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.norterio.jaltalix.client.playback.VmdPlaybackController;
import net.norterio.jaltalix.core.GraphPipelineManager;
import net.norterio.jaltalix.core.gesture.GesturePlaybackRuntime;
import net.norterio.jaltalix.core.playback.CameraBenchmarkTrack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class CsmClientHotkeyActions
{
    private CsmClientHotkeyActions()
    {
    }

    /**
     * Flips the pipeline's active flag and reports the new state: active reads as Animation and
     * inactive as T-pose. A null pipeline makes the press a silent no-op.
     */
    public static void toggleGraph(Minecraft minecraft, GraphPipelineManager graphPipeline)
    {
        if (graphPipeline == null) {
            return;
        }

        boolean nextState = !graphPipeline.isActive();
        graphPipeline.setActive(nextState);
        notifyPlayer(minecraft, "Graph: " + (nextState ? "Animation" : "T-pose"));
    }

    public static void toggleRenderMode(Minecraft minecraft, ModelConfig modelConfig, Consumer<ModelConfig> persistModelConfig)
    {
        // The shared mode is toggled first, so the key and name read afterwards describe the new
        // mode.
        CsmRenderModeRuntimeState.toggleRenderMode();

        // The new key is written back and saved only when both the config and the persister are
        // present. Otherwise the mode still changes for this session and the message is still
        // shown.
        if (modelConfig != null && persistModelConfig != null) {
            modelConfig.renderMode = CsmRenderModeRuntimeState.getRenderModeKey();
            persistModelConfig.accept(modelConfig);
        }

        notifyPlayer(minecraft, "Render: " + CsmRenderModeRuntimeState.getRenderModeName());
    }

    public static void cycleShadowDebug(Minecraft minecraft)
    {
        CsmRenderDebugRuntimeState.cycleShadowDebug();
        notifyPlayer(minecraft, "Shadow: " + CsmRenderDebugRuntimeState.getShadowDebugName());
    }

    public static void cycleNormalDebug(Minecraft minecraft)
    {
        CsmRenderDebugRuntimeState.cycleNormalDebug();
        notifyPlayer(minecraft, "Normal: " + CsmRenderDebugRuntimeState.getNormalDebugName());
    }

    public static void cycleRainDebug(Minecraft minecraft)
    {
        CsmRainRuntimeState.cycleDebugMode();
        String modeName = CsmRainRuntimeState.getDebugName();
        // The mode name also goes to standard output, so it is logged even when no player is there
        // to see the message.
        System.out.println("[JaltaLix] Rain debug: " + modeName);
        notifyPlayer(minecraft, "Rain: " + modeName);
    }

    public static void toggleDebugWindow(Minecraft minecraft)
    {
        // When the debug hooks are not available, the player is told so and nothing is toggled.
        if (!CsmClientDebugHooksAccess.isAvailable()) {
            notifyPlayer(minecraft, "Debug window unavailable");
            return;
        }

        CsmClientDebugHooks debugHooks = CsmClientDebugHooksAccess.hooks();
        debugHooks.toggle();
        // isOpen is read after toggle, so the message shows the state the window ended in.
        notifyPlayer(minecraft, "Debug: " + (debugHooks.isOpen() ? "Open" : "Closed"));
    }

    public static void toggleCameraBenchmark(Minecraft minecraft, VmdPlaybackController controller)
    {
        if (minecraft == null) {
            return;
        }

        Screen currentScreen = minecraft.screen;
        if (currentScreen instanceof CameraBenchmarkScreen benchmarkScreen) {
            // An open benchmark screen that already holds a benchmark path takes the press as a
            // stop: the benchmark is cleared and the screen closed.
            if (CameraBenchmarkTrack.isBenchmarkPath(benchmarkScreen.benchmarkPath)) {
                CameraBenchmarkScreen.clearBenchmark();
                benchmarkScreen.close();
                return;
            }

            // Otherwise a benchmark file is looked up. If none is found, the screen stays open and
            // nothing changes.
            Path benchmarkPath = CameraBenchmarkScreen.findBenchmarkPath();
            if (benchmarkPath != null) {
                // Preview slots are released before the benchmark motion is played into
                // BENCHMARK_SLOT. The adapter is disabled before the screen closes.
                ModelAdapter.instance.releasePreviewSlots();
                ModelAdapter.instance.playPreviewMotion(CameraBenchmarkScreen.BENCHMARK_SLOT, benchmarkPath.toString(), false);
                ModelAdapter.instance.setEnabled(false);
                benchmarkScreen.close();
            }
            return;
        }

        if (controller != null) {
            controller.toggleDebugCameraBenchmark(minecraft);
        }
    }

    public static void handleResetPhysicsOrPerfHud(Minecraft minecraft, GraphPipelineManager graphPipeline, boolean shiftDown)
    {
        // Without Shift the key toggles the perf HUD even when no pipeline exists, and the message
        // hints at the Shift variant.
        if (!shiftDown) {
            boolean hudEnabled = PerfHudOverlay.toggle();
            notifyPlayer(minecraft, "DF Perf HUD: " + (hudEnabled ? "On" : "Off") + " (Shift+F4 = physics reset)");
            return;
        }

        if (graphPipeline == null) {
            return;
        }

        graphPipeline.notifyTeleport();
        notifyPlayer(minecraft, "Physics reset");
    }

    public static void togglePerfHud(Minecraft minecraft)
    {
        boolean hudEnabled = PerfHudOverlay.toggle();
        notifyPlayer(minecraft, "DF Perf HUD: " + (hudEnabled ? "On" : "Off"));
    }

    public static void openMainScreen(Minecraft minecraft)
    {
        // The main screen opens only when no other screen is showing, so the key does nothing
        // inside menus.
        if (minecraft == null || minecraft.screen != null) {
            return;
        }

        minecraft.setScreen(new ParentScreen());
    }

    public static void openScreenFromRadial(Minecraft minecraft, Supplier<? extends net.minecraft.client.gui.screens.Screen> screenFactory)
    {
        if (minecraft == null) {
            return;
        }

        // The factory is checked only after the null-client return. A null factory therefore
        // throws NullPointerException only when a client exists.
        Supplier<? extends net.minecraft.client.gui.screens.Screen> requiredFactory = Objects.requireNonNull(screenFactory, "screenFactory");
        ModelAdapter adapter = ModelAdapter.instance;
        if (adapter != null) {
            adapter.pendingTasks.clear();
        }

        // The current screen is cleared first, and the factory is then called through the client's
        // executor, so it never runs before the clear.
        minecraft.setScreen(null);
        minecraft.execute(() -> minecraft.setScreen(requiredFactory.get()));
    }

    public static int cyclePhysicsMode(Minecraft minecraft, int currentMode)
    {
        // Alternates between 0 and 1: 0 gives 1 and 1 gives 0. Any nonzero result is labelled Full
        // accel, and an input of -2 gives -1, which is returned as is.
        int nextMode = (currentMode + 1) % 2;
        String modeLabel = (nextMode == 0) ? "Pos-only (no accel)" : "Full accel";
        notifyPlayer(minecraft, "Physics: " + modeLabel);
        return nextMode;
    }

    public static void toggleBattleMode(Minecraft minecraft, GraphPipelineManager graphPipeline)
    {
        if (graphPipeline == null) {
            return;
        }

        boolean enabled = graphPipeline.toggleBattleMode();
        notifyPlayer(minecraft, "Battle: " + (enabled ? "On" : "Off"));
    }

    public static boolean hasActivePlayerOrGesturePlayback()
    {
        // A missing controller counts as no player playback, so the gesture runtime alone decides.
        VmdPlaybackController controller = CsmGameplayPlaybackAccess.controller();
        return (controller != null && controller.isPlaybackActiveOrPending())
            || GesturePlaybackRuntime.get().isActive();
    }

    public static void stopPlayerAndGesturePlayback(Minecraft minecraft)
    {
        // Each kind of playback is stopped only if it is active, and the message appears only when
        // at least one was stopped.
        boolean stopped = false;

        VmdPlaybackController controller = CsmGameplayPlaybackAccess.controller();
        if (controller != null && controller.isPlaybackActiveOrPending()) {
            controller.stop(true);
            stopped = true;
        }

        if (GesturePlaybackRuntime.get().isActive()) {
            GesturePlaybackRuntime.get().stop();
            stopped = true;
        }

        if (stopped) {
            notifyPlayer(minecraft, "Playback stopped");
        }
    }

    public static void toggleSnapshotRecording(Minecraft minecraft)
    {
        // The snapshot actions need a player. The hook returns the status text that is shown.
        if (minecraft == null || minecraft.player == null) {
            return;
        }

        String status = CsmClientDebugHooksAccess.hooks().toggleSnapshotRecording();
        notifyPlayer(minecraft, status);
    }

    public static void addSnapshotMarker(Minecraft minecraft, GraphPipelineManager graphPipeline)
    {
        if (minecraft == null || minecraft.player == null) {
            return;
        }

        String status = CsmClientDebugHooksAccess.hooks().addSnapshotMarker(graphPipeline, "hotkey-marker");
        notifyPlayer(minecraft, status);
    }

    public static void exportSnapshot(Minecraft minecraft)
    {
        if (minecraft == null || minecraft.player == null) {
            return;
        }

        String status = CsmClientDebugHooksAccess.hooks().exportSnapshot();
        notifyPlayer(minecraft, status);
    }

    public static void openOrActivateRadialMenu(Minecraft minecraft)
    {
        // While the radial menu is active, the key calls activate instead of opening another
        // screen.
        if (RadialMenuRuntime.isActive()) {
            RadialMenuRuntime.activate();
            return;
        }

        if (minecraft == null || minecraft.screen != null) {
            return;
        }

        minecraft.setScreen(new RadialMenuScreen());
    }

    private static void notifyPlayer(Minecraft minecraft, String message)
    {
        // Messages are dropped when there is no client or player. The true flag puts the text in
        // the action bar rather than in chat.
        if (minecraft == null || minecraft.player == null) {
            return;
        }

        minecraft.player.displayClientMessage(Component.literal("[JaltaLix] " + message), true);
    }
}
