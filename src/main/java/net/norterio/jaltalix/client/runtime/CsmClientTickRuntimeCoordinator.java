/*
 * Advances the client systems for one tick in a fixed order: radial menu, gesture playback, the
 * gameplay playback controller when one exists, and the surface tracker. The graph pipeline is
 * then told the tick is complete, with the player's position narrowed to floats. That step is
 * skipped when there is no pipeline or no player.
 */
package net.norterio.jaltalix.client.runtime;

import jaltalix.RadialMenuRuntime;

import net.norterio.jaltalix.client.playback.VmdPlaybackController;
import net.norterio.jaltalix.core.GraphPipelineManager;
import net.norterio.jaltalix.core.gesture.GesturePlaybackRuntime;
import net.minecraft.client.Minecraft;

public final class CsmClientTickRuntimeCoordinator
{
    private CsmClientTickRuntimeCoordinator()
    {
    }

    public static void tick(Minecraft minecraft)
    {
        RadialMenuRuntime.tick(minecraft);
        GesturePlaybackRuntime.get().tick();

        VmdPlaybackController controller = CsmGameplayPlaybackAccess.controller();
        if (controller != null) {
            controller.tick(minecraft);
        }

        CsmSurfaceRuntimeTracker.tick(minecraft);

        GraphPipelineManager graphPipeline = CsmClientRuntime.graphPipeline();
        if (graphPipeline != null && minecraft.player != null) {
            graphPipeline.onGameTickCompleted(
                (float) minecraft.player.getX(),
                (float) minecraft.player.getY(),
                (float) minecraft.player.getZ()
            );
        }
    }
}
