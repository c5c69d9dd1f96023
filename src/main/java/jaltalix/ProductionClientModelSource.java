/*
 * Implements the client debug hooks so that every rendered frame is handed to a snapshot recorder,
 * and the snapshot actions (toggle, marker, export) pass through to it and return its status text;
 * the window toggle does nothing and isOpen always reports false.
 */
package jaltalix;

import net.norterio.jaltalix.client.runtime.CsmClientDebugHooks;
import net.norterio.jaltalix.core.GraphPipelineManager;

/**
 * The production debug hooks: no debug window, only snapshot recording.
 */
public class ProductionClientModelSource implements CsmClientDebugHooks {
    /**
     * A single recorder per hooks instance, so frames, markers and export all work on the same
     * recording.
     */
    private final SnapshotRecorder snapshots = new SnapshotRecorder();

    @Override
    public void renderFrame(GraphPipelineManager graphPipeline) {
        snapshots.recordFrame(graphPipeline);
    }

    /**
     * Nothing queues pipeline actions, so there is nothing to apply.
     */
    @Override
    public void flushPendingPipelineActions(GraphPipelineManager graphPipeline) {
    }

    @Override
    public void toggle() {
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public String toggleSnapshotRecording() {
        return snapshots.toggleRecording();
    }

    @Override
    public String addSnapshotMarker(GraphPipelineManager graphPipeline, String label) {
        return snapshots.addMarker(graphPipeline, label);
    }

    @Override
    public String exportSnapshot() {
        return snapshots.export();
    }
}
