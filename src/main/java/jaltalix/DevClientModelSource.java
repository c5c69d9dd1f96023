package jaltalix;

import net.norterio.jaltalix.client.runtime.CsmClientDebugHooks;
import net.norterio.jaltalix.core.GraphPipelineManager;

/**
 * The development debug hooks: the debug window's open state and snapshot recording.
 */
public final class DevClientModelSource implements CsmClientDebugHooks {
    private final SnapshotRecorder snapshots = new SnapshotRecorder();
    private boolean open;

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
        open = !open;
    }

    @Override
    public boolean isOpen() {
        return open;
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
