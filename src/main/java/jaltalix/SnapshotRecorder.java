/*
 * Keeps pipeline states in memory and writes them to disk on request. recordFrame appends only
 * while recording is on, and toggleRecording both starts and stops a recording. Starting clears
 * the previous frames and markers, while stopping keeps them so they can still be exported.
 * capture builds every state from the render frame serial and the pipeline manager, and marks the
 * state as having no pipeline when the manager is null.
 */
package jaltalix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.norterio.jaltalix.client.runtime.CsmClientEnvironment;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.norterio.jaltalix.core.GraphPipelineManager;

/**
 * Pipeline snapshot recording shared by both debug hooks: while recording, each frame's pipeline
 * state (active, battle mode, the last fed player state) is kept; markers are kept with their
 * label; export writes the recording as JSON under {@code <gameDir>/jaltalix/snapshots/}. Each
 * method returns the status shown on the action bar.
 */
final class SnapshotRecorder {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Millisecond precision keeps exports made within the same second in separate files.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

    /**
     * pipeline is false when no manager existed at capture time; then active and battleMode are
     * false and lastFedState is null.
     */
    private record PipelineState(long frame, boolean pipeline, boolean active, boolean battleMode,
            GraphPipelineManager.FedState lastFedState) {
    }

    private record Marker(String label, PipelineState state) {
    }

    private record Recording(String modelPath, List<PipelineState> frames, List<Marker> markers) {
    }

    private boolean recording;
    private final List<PipelineState> frames = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();

    /**
     * Starting a recording drops the previous one.
     */
    String toggleRecording() {
        if (recording) {
            recording = false;
            // Stopping leaves frames and markers in place, so a later export still writes them;
            // the count tells the user how many frames were taken.
            return "Snapshot recording: Off (" + frames.size() + " frames)";
        }
        frames.clear();
        markers.clear();
        recording = true;
        return "Snapshot recording: On";
    }

    void recordFrame(GraphPipelineManager graphPipeline) {
        if (recording) {
            frames.add(capture(graphPipeline));
        }
    }

    String addMarker(GraphPipelineManager graphPipeline, String label) {
        if (!recording) {
            return "Snapshot marker: not recording";
        }
        markers.add(new Marker(label, capture(graphPipeline)));
        return "Snapshot marker added: " + label;
    }

    String export() {
        // Export does not check the recording flag, so it writes whatever is held, whether
        // recording is still on or already stopped.
        if (frames.isEmpty() && markers.isEmpty()) {
            return "Snapshot export: nothing recorded";
        }
        Path file = CsmClientEnvironment.gameDir().resolve("jaltalix").resolve("snapshots")
                .resolve("snapshot-" + LocalDateTime.now().format(FILE_TIME) + ".json");
        try {
            // Creates the snapshots folder on first export; an IOException from this or from the
            // write is returned as the status message instead of being thrown.
            Files.createDirectories(file.getParent());
            Recording recordingData = new Recording(CsmClientRuntime.resolvedModelPath(), frames, markers);
            Files.writeString(file, GSON.toJson(recordingData), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "Snapshot export failed: " + e.getMessage();
        }
        return "Snapshot exported: " + file;
    }

    private static PipelineState capture(GraphPipelineManager graphPipeline) {
        // The serial is read even when there is no pipeline, so those frames still line up with
        // the render frame count.
        long frame = CsmClientRuntime.renderFrameSerial();
        if (graphPipeline == null) {
            return new PipelineState(frame, false, false, false, null);
        }
        return new PipelineState(frame, true, graphPipeline.isActive(), graphPipeline.isBattleMode(),
                graphPipeline.getLastFedState());
    }
}
