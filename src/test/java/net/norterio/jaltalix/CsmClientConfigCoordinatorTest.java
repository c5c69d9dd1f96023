/*
 * Drives CsmClientConfigCoordinator against a temp config directory in three steps.
 * initializeConfig first writes a default file. saveConfig and a second initializeConfig then read
 * the saved fields back into a new runtime config and apply the render mode. Last, a truncated
 * file leaves the defaults in place without being rewritten.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.google.gson.Gson;
import jaltalix.ModelConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import net.norterio.jaltalix.client.runtime.CsmClientConfigCoordinator;
import net.norterio.jaltalix.client.runtime.CsmClientEnvironment;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.norterio.jaltalix.client.runtime.CsmRenderModeRuntimeState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client config file: written with defaults when absent, read back as saved, and a bad file
 * left alone while the defaults are used.
 */
class CsmClientConfigCoordinatorTest {
    @Test
    void configIsWrittenReadBackAndABadFileFallsBackToDefaults(@TempDir Path configDir) throws Exception {
        CsmClientEnvironment.register(configDir, configDir, true);
        Path file = configDir.resolve("jaltalix-client.json");

        CsmClientConfigCoordinator.initializeConfig();
        // Parsing with a plain Gson checks the defaults as they are stored on disk, not the
        // in-memory copy.
        ModelConfig written = new Gson().fromJson(Files.readString(file), ModelConfig.class);
        assertEquals("", written.modelPath);
        assertEquals(1.0f, written.scale);
        assertEquals("base", written.pipelineFlowProfile);

        ModelConfig config = CsmClientRuntime.config();
        config.modelPath = "alicia/alicia.pmx";
        config.renderMode = "ultra";
        config.firstPerson = true;
        config.thirdPersonCameraDistance = 2.5f;
        config.playbackBgmPath = "song.wav";
        CsmClientConfigCoordinator.saveConfig(config);
        CsmClientConfigCoordinator.initializeConfig();
        ModelConfig read = CsmClientRuntime.config();
        // initializeConfig replaces the runtime config object rather than refilling the one that
        // was saved.
        assertNotSame(config, read);
        assertEquals("alicia/alicia.pmx", read.modelPath);
        assertEquals(true, read.firstPerson);
        assertEquals(2.5f, read.thirdPersonCameraDistance);
        assertEquals("song.wav", read.playbackBgmPath);
        // The saved renderMode "ultra" is applied on load and shows as the display name "Ultra".
        assertEquals("Ultra", CsmRenderModeRuntimeState.getRenderModeName());

        // A cut-off JSON object that Gson cannot parse.
        Files.writeString(file, "{\"modelPath\": ");
        CsmClientConfigCoordinator.initializeConfig();
        assertEquals("", CsmClientRuntime.config().modelPath);
        assertEquals("Fast", CsmRenderModeRuntimeState.getRenderModeName());
        // The unreadable file is left exactly as it was.
        assertEquals("{\"modelPath\": ", Files.readString(file));
    }
}
