/*
 * Handles the rain capture hotkey by checking the active renderer and posting an action-bar
 * message.
 */
package net.norterio.jaltalix.client.runtime;

import jaltalix.FrameRenderer;
import jaltalix.UltraRainRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class CsmClientUltraRainCaptureCoordinator
{
    private CsmClientUltraRainCaptureCoordinator()
    {
    }

    public static void handleHotkey(Minecraft minecraft)
    {
        // Without a player there is nowhere to show the result, so the press is ignored.
        if (minecraft == null || minecraft.player == null) {
            return;
        }

        FrameRenderer renderer = CsmClientRuntime.renderer();
        // Any renderer other than an UltraRainRenderer, including none, gets the unavailable
        // message. An UltraRainRenderer gets the failed-to-start message.
        if (!(renderer instanceof UltraRainRenderer ultraRainRenderer)) {
            minecraft.player.displayClientMessage(
                Component.literal("[JaltaLix] Ultra rain capture unavailable"),
                true
            );
            return;
        }

        minecraft.player.displayClientMessage(
            Component.literal("[JaltaLix] Ultra rain capture: failed to start"),
            true
        );
    }
}
