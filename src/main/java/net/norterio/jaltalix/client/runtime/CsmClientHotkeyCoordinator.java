/*
 * Drains each hotkey's pending clicks and sends each click to the matching CsmClientHotkeyActions
 * handler or a supplied callback. Keys are polled in a fixed order. The caller reads Shift once
 * and passes it in, so it applies to every click drained in that call. The physics mode stays with
 * the caller and is read and written through the supplier and consumer pair.
 */
package net.norterio.jaltalix.client.runtime;

import jaltalix.ModelConfig;

import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.norterio.jaltalix.client.playback.VmdPlaybackController;
import net.norterio.jaltalix.core.GraphPipelineManager;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class CsmClientHotkeyCoordinator
{
    private CsmClientHotkeyCoordinator()
    {
    }

    /**
     * Keys absent from the bindings are skipped; Shift-only actions still drain their clicks when
     * Shift is up, so presses never queue up.
     */
    public static void tick(
        Minecraft minecraft,
        CsmClientHotkeyBindings bindings,
        boolean shiftDown,
        GraphPipelineManager graphPipeline,
        ModelConfig modelConfig,
        Consumer<ModelConfig> persistModelConfig,
        IntSupplier physicsModeSupplier,
        IntConsumer physicsModeConsumer,
        VmdPlaybackController controller,
        Consumer<Minecraft> rainCaptureHandler)
    {
        // Without bindings no click is drained.
        if (bindings == null) {
            return;
        }

        // The loop runs once per queued click, so two presses of the graph key with Shift held
        // toggle it twice and leave it as it was.
        while (consumeClick(bindings.toggleGraphKey())) {
            if (shiftDown) {
                CsmClientHotkeyActions.toggleGraph(minecraft, graphPipeline);
            }
        }

        while (consumeClick(bindings.toggleModeKey())) {
            CsmClientHotkeyActions.toggleRenderMode(minecraft, modelConfig, persistModelConfig);
        }

        while (consumeClick(bindings.shadowDebugKey())) {
            CsmClientHotkeyActions.cycleShadowDebug(minecraft);
        }

        while (consumeClick(bindings.normalDebugKey())) {
            CsmClientHotkeyActions.cycleNormalDebug(minecraft);
        }

        while (consumeClick(bindings.rainDebugKey())) {
            CsmClientHotkeyActions.cycleRainDebug(minecraft);
        }

        // Rain capture needs both Shift and a handler. Clicks without either are consumed and
        // discarded.
        while (consumeClick(bindings.rainCaptureKey())) {
            if (shiftDown && rainCaptureHandler != null) {
                rainCaptureHandler.accept(minecraft);
            }
        }

        while (consumeClick(bindings.debugWindowKey())) {
            CsmClientHotkeyActions.toggleDebugWindow(minecraft);
        }

        // Only with Shift held does a benchmark click reach the action.
        while (consumeClick(bindings.cameraBenchmarkKey())) {
            if (shiftDown) {
                CsmClientHotkeyActions.toggleCameraBenchmark(minecraft, controller);
            }
        }

        while (consumeClick(bindings.resetPhysicsKey())) {
            // The Shift flag is passed as the branch flag: physics reset with Shift held, perf HUD
            // otherwise.
            CsmClientHotkeyActions.handleResetPhysicsOrPerfHud(minecraft, graphPipeline, shiftDown);
        }

        while (consumeClick(bindings.guiKey())) {
            CsmClientHotkeyActions.openMainScreen(minecraft);
        }

        while (consumeClick(bindings.togglePhysicsModeKey())) {
            // The supplier is read on each click. When the consumer writes to what the supplier
            // reads, two clicks in one tick go from 0 to 1 and back to 0. If either is null, the
            // clicks are drained with no effect.
            if (physicsModeSupplier != null && physicsModeConsumer != null) {
                physicsModeConsumer.accept(CsmClientHotkeyActions.cyclePhysicsMode(minecraft, physicsModeSupplier.getAsInt()));
            }
        }

        while (consumeClick(bindings.toggleBattleModeKey())) {
            CsmClientHotkeyActions.toggleBattleMode(minecraft, graphPipeline);
        }

        while (consumeClick(bindings.snapshotRecordKey())) {
            CsmClientHotkeyActions.toggleSnapshotRecording(minecraft);
        }

        while (consumeClick(bindings.snapshotMarkerKey())) {
            CsmClientHotkeyActions.addSnapshotMarker(minecraft, graphPipeline);
        }

        while (consumeClick(bindings.snapshotExportKey())) {
            CsmClientHotkeyActions.exportSnapshot(minecraft);
        }

        while (consumeClick(bindings.radialMenuKey())) {
            CsmClientHotkeyActions.openOrActivateRadialMenu(minecraft);
        }
    }

    private static boolean consumeClick(KeyMapping keyMapping)
    {
        // A null mapping reads as no click, so its loop ends at once.
        return keyMapping != null && keyMapping.consumeClick();
    }
}
