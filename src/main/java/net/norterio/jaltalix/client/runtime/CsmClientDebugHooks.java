package net.norterio.jaltalix.client.runtime;

import net.norterio.jaltalix.core.GraphPipelineManager;

/**
 * The debug window and snapshot recording, called once per frame and from the hotkeys. The
 * pipeline argument may be null; the String results are the status shown on the action bar.
 */
public interface CsmClientDebugHooks {
    /**
     * Called every frame, with a null pipeline when no model is loaded.
     */
    void renderFrame(GraphPipelineManager graphPipeline);

    void flushPendingPipelineActions(GraphPipelineManager graphPipeline);

    void toggle();

    boolean isOpen();

    /**
     * Returns the status text to show, not a flag.
     */
    String toggleSnapshotRecording();

    String addSnapshotMarker(GraphPipelineManager graphPipeline, String label);

    String exportSnapshot();
}
