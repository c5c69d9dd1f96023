/*
 * Covers the camera benchmark from three sides: the in-game hotkey, the benchmark screen, and the
 * labels for each frame range. The in-game hotkey writes the VMD file and plays it through
 * VmdPlayerRuntime. The screen loads the benchmark as a preview motion or clears it. The ordered
 * tests run in sequence, and segmentsAreNamedByFrame, having no order, runs after them under
 * JUnit's default order.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jaltalix.ModelAdapter;
import net.norterio.jaltalix.core.playback.CameraBenchmarkTrack;
import net.norterio.jaltalix.core.playback.VmdPlayerRuntime;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The camera benchmark: Shift+F3 in game, and Shift+F3 on the benchmark screen of the main menu.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CameraBenchmarkTest {
    /**
     * The benchmark file is written next to the loaded model, which sits in the models folder's
     * body directory.
     */
    private static final Path FILE = TestGame.models().resolve("body/jaltalix_camera_benchmark.vmd");
    /** Key K opens the main menu; its fourth button opens the benchmark screen. */
    private static final String[] OPEN_SCREEN = {"key K", "click 200 118"};

    @Test
    @Order(1)
    void shiftF3WritesAndStartsTheBenchmarkWithSegmentLabelsThenStopsIt() {
        // At frame 0 the action bar names the first segment.
        assertTrue(TestGame.run("key shift+F3").contains(
                "action bar: [JaltaLix Benchmark] 1/4 Orbit: one turn around the model (frames 0-90)"));
        assertTrue(Files.isRegularFile(FILE));
        // The player runtime is playing the benchmark file itself.
        assertEquals(FILE.toString(), VmdPlayerRuntime.snapshot().animationPath());
        // The file holds 360 frames, read back by the engine: the motion is still running at 270.
        assertTrue(TestGame.run("tick 60").contains("action bar: [JaltaLix Benchmark] 2/4 Dolly: distance 45 to 15 (frames 90-180)"));
        // Another 120 ticks add 180 frames, for 270 in all, which is the exact start of the
        // orthographic segment.
        assertTrue(TestGame.run("tick 120").contains("action bar: [JaltaLix Benchmark] 4/4 Orthographic: front view (frames 270-360)"));

        // Pressing the hotkey again while the benchmark runs stops it.
        assertTrue(TestGame.run("key shift+F3").contains("action bar: [JaltaLix] Camera benchmark: stopped"));
        assertFalse(VmdPlayerRuntime.snapshot().active());
    }

    @Test
    @Order(2)
    void onTheBenchmarkScreenShiftF3LoadsThePreviewOrClearsIt() {
        List<String> screen = TestGame.run(OPEN_SCREEN);
        assertTrue(screen.contains("screen: CameraBenchmarkScreen"), screen.toString());
        // On the screen, the hotkey loads the benchmark as a preview and returns to the menu.
        assertEquals("screen: ParentScreen", TestGame.run("key shift+F3").getLast());
        assertTrue(ModelAdapter.instance.hasPreviewMotion(80));

        // Back on the main menu, its fourth button opens the screen again.
        String loaded = String.join("\n", TestGame.run(OPEN_SCREEN[1], "frame"));
        // The reopened screen reports the loaded preview out of its 360 frames.
        assertTrue(loaded.contains("Benchmark loaded, frame") && loaded.contains("/ 360\""), loaded);
        // A second press clears the preview.
        assertEquals("screen: ParentScreen", TestGame.run("key shift+F3").getLast());
        assertFalse(ModelAdapter.instance.hasPreviewMotion(80));

        // Back returns to the main menu.
        assertEquals("screen: ParentScreen", TestGame.run(OPEN_SCREEN[1], "click 213 218").getLast());
    }

    @Test
    void segmentsAreNamedByFrame() {
        assertEquals("1/4 Orbit: one turn around the model (frames 0-90)", CameraBenchmarkTrack.describeFrameDetailed(0));
        // Segment ends are exclusive: 89.9 is still the orbit segment and 90 already belongs to
        // the dolly segment.
        assertTrue(CameraBenchmarkTrack.describeFrameDetailed(89.9f).startsWith("1/4 "));
        assertTrue(CameraBenchmarkTrack.describeFrameDetailed(90).startsWith("2/4 "));
        // Frame 269.5 lies past the cut key at 269 but still falls inside the zoom segment's
        // range.
        assertEquals("3/4 Zoom: view angle 30° to 60° (frames 180-270)", CameraBenchmarkTrack.describeFrameDetailed(269.5f));
        // Only the last segment includes its end frame, so 360 still has a label while 360.5 and
        // negative frames get none.
        assertTrue(CameraBenchmarkTrack.describeFrameDetailed(360).startsWith("4/4 "));
        assertEquals("", CameraBenchmarkTrack.describeFrameDetailed(360.5f));
        assertEquals("", CameraBenchmarkTrack.describeFrameDetailed(-1));
    }
}
