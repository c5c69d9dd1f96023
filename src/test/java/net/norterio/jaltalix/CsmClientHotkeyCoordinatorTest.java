/*
 * Boots the test game and presses each hotkey through TestGame.run, reading the action-bar text
 * the next tick leaves and then the state the key changed. The keys cover the graph and pipeline,
 * the render mode saved to the config file, shadow, normal, rain debug, the debug screen, the perf
 * HUD and physics reset, physics mode, battle mode, and snapshot recording, marking and export.
 * All keys share one booted game, so each check starts from the state the previous keys left.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import jaltalix.ModelConfig;
import jaltalix.PerfHudOverlay;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.norterio.jaltalix.client.runtime.CsmPhysicsModeRuntimeState;
import net.norterio.jaltalix.client.runtime.CsmRainRuntimeState;
import net.norterio.jaltalix.core.GraphPipelineManager;
import org.junit.jupiter.api.Test;

/**
 * Each hotkey, pressed and read on the next tick, shows its action-bar message and changes its state.
 */
class CsmClientHotkeyCoordinatorTest {
    @Test
    void eachHotkeyShowsItsMessageAndChangesItsState() throws Exception {
        TestGame.boot();
        GraphPipelineManager pipeline = CsmClientRuntime.graphPipeline();

        assertEquals("Graph: T-pose", bar("key shift+F1"));
        assertFalse(pipeline.isActive());
        // Plain F1 leaves no action-bar line, so bar returns an empty string.
        assertEquals("", bar("key F1"));
        assertEquals("Graph: Animation", bar("key shift+F1"));

        assertEquals("Render: Ultra", bar("key F8"));
        assertEquals("ultra", new Gson().fromJson(Files.readString(TestGame.configFile()), ModelConfig.class).renderMode);

        assertEquals("Shadow: On", bar("key F9"));
        assertEquals("Normal: On", bar("key F10"));

        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Rain debug also prints to standard output, so that output is captured into a buffer, and
        // the finally block puts the real stream back even if the assertion fails.
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals("Rain: Status", bar("key F11"));
        } finally {
            System.setOut(stdout);
        }
        assertTrue(printed.toString().contains("[JaltaLix] Rain debug: Status"));
        assertEquals(1, CsmRainRuntimeState.getDebugMode());

        assertEquals("Ultra rain capture unavailable", bar("key shift+F7"));
        assertEquals("Debug: Open", bar("key F6"));
        assertEquals("Debug: Closed", bar("key F6"));

        assertEquals("DF Perf HUD: On (Shift+F4 = physics reset)", bar("key F4"));
        assertTrue(PerfHudOverlay.isEnabled());
        int teleports = pipeline.getTeleportCount();
        assertEquals("Physics reset", bar("key shift+F4"));
        // A physics reset counts as one teleport on the graph pipeline.
        assertEquals(teleports + 1, pipeline.getTeleportCount());

        assertEquals("Physics: Full accel", bar("key P"));
        assertEquals(1, CsmPhysicsModeRuntimeState.getMode());
        assertEquals("Battle: On", bar("key B"));
        assertTrue(pipeline.isBattleMode());

        assertEquals("Snapshot recording: On", bar("key O"));
        // A frame runs after recording starts and before the marker key is pressed.
        assertEquals("Snapshot marker added: hotkey-marker", bar("frame", "key I"));
        String exported = bar("key U");
        assertTrue(exported.startsWith("Snapshot exported: "), exported);
        Path file = Path.of(exported.substring("Snapshot exported: ".length()));
        // TestGame.boot() returns the game directory, and exports land under its
        // jaltalix/snapshots folder.
        assertTrue(file.startsWith(TestGame.boot().resolve("jaltalix/snapshots")));
        assertTrue(Files.readString(file).contains("\"label\": \"hotkey-marker\""));
    }

    /**
     * Runs the commands and returns the action-bar text they left, without the mod's prefix.
     */
    private static String bar(String... commands) {
        List<String> out = TestGame.run(commands);
        // Keeps only the action-bar lines and cuts the "action bar: [JaltaLix] " prefix, so
        // "action bar: [JaltaLix] Shadow: On" becomes "Shadow: On". Several such lines are joined
        // with newlines.
        return String.join("\n", out.stream().filter(line -> line.startsWith("action bar: "))
                .map(line -> line.substring("action bar: [JaltaLix] ".length())).toList());
    }
}
