// Stand-in for Minecraft's DeltaTracker: the partial tick of the frame, set by the host.
package net.minecraft.client;

public class DeltaTracker {
    public float partialTick;

    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }
}
