/*
 * Checks the model load done by the NeoForge reload listener. Boot loads the configured body model
 * with its bone count and bounds. A later reload with an empty, missing, unreadable or invalid
 * path keeps that model, and stderr is captured to check the reason given.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

import jaltalix.CsmModelHandle;
import net.minecraft.client.main.Main;
import net.minecraft.server.packs.resources.ResourceManager;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.norterio.jaltalix.client.runtime.CsmWorldRendererAccess;
import net.norterio.jaltalix.neoforge.CsmNeoForgeResourceReloadListener;
import org.junit.jupiter.api.Test;

/** Job 1: the reload listener loads the configured PMX model. */
class ModelLoadTest {
    @Test
    void startUpLoadsTheConfiguredModel() {
        TestGame.boot();
        CsmModelHandle model = CsmClientRuntime.model();
        // 3 bones, a height of 20 centred at 10 and x from -2 to 2 describe the test body, and the
        // resolved path is absolute under the models folder.
        assertEquals(3, model.boneCount);
        assertEquals(20.0f, model.getHeight());
        assertEquals(10.0f, model.getCenterY());
        assertEquals(-2.0f, model.getMinX());
        assertEquals(2.0f, model.getMaxX());
        assertTrue(model.cameraReady);
        assertNotNull(CsmWorldRendererAccess.current());
        assertEquals(TestGame.models().resolve("body/body.pmx").toString(), CsmClientRuntime.resolvedModelPath());
    }

    /**
     * A reload with nothing configured, or with a model that cannot be loaded, keeps the current
     * model and says why it failed.
     */
    @Test
    void reloadWithoutALoadableModelKeepsTheCurrentOne() throws Exception {
        TestGame.boot();
        Files.writeString(TestGame.models().resolve("notes.pmx"), "not a model");
        CsmModelHandle model = CsmClientRuntime.model();
        String[][] cases = {
            {"", ""},
            {"missing/missing.pmx", "file not found"},
            {"notes.pmx", "not a readable PMX model"},
            {"bad\0name.pmx", "not a valid path"},
        };
        for (String[] c : cases) {
            // Only the config's path changes between cases; an empty path must print nothing, and
            // the others must print the failure with their reason.
            CsmClientRuntime.config().modelPath = c[0];
            String err = reloadCapturingErr();
            assertSame(model, CsmClientRuntime.model(), c[0]);
            assertTrue(c[1].isEmpty() ? err.isEmpty() : err.contains("Failed to load model") && err.contains(c[1]), err);
        }
        // The kept model still has its bones and a nonzero PMX pointer, so a failed reload did not
        // free it.
        assertEquals(3, model.boneCount);
        assertTrue(model.pmxPtr != 0L);
    }

    /** A resource reload as the host runs it: prepare on a worker, apply on the game thread. */
    private static String reloadCapturingErr() {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            // The listener prepares on the common pool and queues its apply step on
            // Main.minecraft, so the loop runs queued tasks until the future completes, and join
            // rethrows any failure.
            CompletableFuture<Void> reload = new CsmNeoForgeResourceReloadListener()
                .reload(new ResourceManager() {}, ForkJoinPool.commonPool(), Main.minecraft);
            while (!reload.isDone()) {
                Main.minecraft.runTasks();
            }
            reload.join();
        } finally {
            System.setErr(err);
        }
        return captured.toString();
    }
}
