/*
 * Checks hot-loading through ModelAdapter.setModelName. The request starts a load that later
 * frames finish; the new model is then published, the old one's native data is freed and the
 * config is rewritten. A failed load, or a request made while another load runs, must leave the
 * current model and config alone. finishLoad drives frames until the coordinator stops loading,
 * and capture collects both console streams while an action runs.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mmd.jni.nativebridge.DataFlowBridge;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jaltalix.CsmModelHandle;
import jaltalix.ModelAdapter;
import net.norterio.jaltalix.client.runtime.CsmClientHotLoadCoordinator;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import org.junit.jupiter.api.Test;

/** Job 2: a model chosen in the model browser is hot-loaded and replaces the current one. */
class ModelHotLoadTest {
    @Test
    void setModelNameLoadsThePathAndPublishesItOnTheNextFrame() throws Exception {
        // Three vertices from y 0 to 10 and one bone give the height of 10 and the bone count of 1
        // checked after the load.
        Path small = TestFiles.pmx(TestGame.models().resolve("small/small.pmx"),
            new float[][] {{0, 0, 0}, {1, 0, 0}, {0, 10, 0}}, List.of(new TestFiles.Bone("センター", 0, 5, 0, -1)));
        TestGame.run("camera back");
        CsmModelHandle old = CsmClientRuntime.model();
        // The old pointers are kept so the test can see afterwards that the engine released them,
        // shown by zero counts.
        long oldPmx = old.pmxPtr;
        long oldBones = old.bonesPtr;

        ModelAdapter.instance.setModelName(small.toString());
        assertTrue(CsmClientHotLoadCoordinator.isLoading());
        String out = finishLoad();

        assertTrue(out.contains("Model loaded: " + small), out);
        assertEquals(1, CsmClientRuntime.model().boneCount);
        assertEquals(10.0f, CsmClientRuntime.model().getHeight());
        assertEquals(0, DataFlowBridge.dfPmxGetBoneCount(oldPmx));
        assertEquals(0, DataFlowBridge.dfBoneBufferCount(oldBones));
        // The config file now names the new model by its full path.
        assertTrue(Files.readString(TestGame.configFile()).contains("\"modelPath\": \"" + small + "\""));
        assertEquals(small.toString(), ModelAdapter.instance.getModelName());
        // The next frame submits the player through the mod and makes one engine draw.
        assertEquals(List.of("player submit: mod", "engine draws: 1"),
            TestGame.run("frame").stream().filter(l -> l.startsWith("player") || l.startsWith("engine")).toList());
    }

    /**
     * A load that fails keeps the current model and prints why; a request while a load runs is
     * dropped; a finished load is published once.
     */
    @Test
    void failedOrOverlappingLoadsKeepTheCurrentModel() throws Exception {
        TestGame.boot();
        Files.writeString(TestGame.models().resolve("notes.pmx"), "not a model");
        CsmModelHandle model = CsmClientRuntime.model();
        String config = Files.readString(TestGame.configFile());
        // Each path is paired with the reason its failure message must contain.
        String[][] cases = {
            {"missing.pmx", "file not found"},
            {"notes.pmx", "not a readable PMX model"},
            {"", "no model configured"},
            {"bad\0name.pmx", "not a valid path"},
        };
        for (String[] c : cases) {
            ModelAdapter.instance.setModelName(c[0]);
            String out = finishLoad();
            assertTrue(out.contains("Failed to load model") && out.contains(c[1]), out);
            assertSame(model, CsmClientRuntime.model());
        }
        // None of the failed loads rewrote the config.
        assertEquals(config, Files.readString(TestGame.configFile()));

        // This load is still running, so the notes.pmx request made during it is dropped with a
        // message instead of queued.
        ModelAdapter.instance.setModelName("body/body.pmx");
        String dropped = capture(() -> ModelAdapter.instance.setModelName("notes.pmx"));
        assertTrue(dropped.contains("another model is loading"), dropped);
        String out = finishLoad() + capture(() -> TestGame.run("frame", "frame"));
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
        // number of Model loaded messages; the two extra frames show it is not printed again.
        assertEquals(1, out.split("Model loaded", -1).length - 1, out);
        assertFalse(out.contains("Failed"), out);
        assertNotSame(model, CsmClientRuntime.model());
    }

    /** Runs frames until the pending load is finalized; returns what they printed to the console. */
    private static String finishLoad() throws InterruptedException {
        StringBuilder out = new StringBuilder();
        // At most 1000 rounds of a 2 ms sleep plus a frame, so a stuck load ends the loop and the
        // following assertion fails.
        for (int i = 0; i < 1000 && CsmClientHotLoadCoordinator.isLoading(); i++) {
            Thread.sleep(2);
            out.append(capture(() -> TestGame.run("frame")));
        }
        assertFalse(CsmClientHotLoadCoordinator.isLoading());
        return out.toString();
    }

    private static String capture(Runnable action) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // One stream takes both out and err so their order is kept, and the finally block restores
        // the originals even if the action throws.
        PrintStream both = new PrintStream(captured, true);
        System.setOut(both);
        System.setErr(both);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return captured.toString();
    }
}
