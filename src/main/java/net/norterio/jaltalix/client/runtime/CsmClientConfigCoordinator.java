package net.norterio.jaltalix.client.runtime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import jaltalix.ModelConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Loads, saves and applies the client config, {@code <configDir>/jaltalix-client.json}, and hands
 * model paths to the hot-load.
 */
public final class CsmClientConfigCoordinator {
    public static final String CONFIG_FILE_NAME = "jaltalix-client.json";

    /**
     * Pretty printing keeps the saved file readable for hand edits; the same instance reads and
     * writes it.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private CsmClientConfigCoordinator() {
    }

    /**
     * Reads the config file, or writes a default one when there is none, then publishes the config
     * and applies it. A file that cannot be read or parsed is left as it is and the defaults are
     * used.
     */
    public static void initializeConfig() {
        final Path file = configFile();
        ModelConfig config = null;
        if (Files.isRegularFile(file)) {
            try {
                // Gson returns null, not an exception, for an empty or whitespace-only file, which
                // the null check below catches.
                config = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), ModelConfig.class);
            } catch (IOException | JsonParseException e) {
                System.err.println("[JaltaLix] Failed to read config " + file + ": " + e.getMessage());
            }
            // Reached on a read or parse failure and on a null from Gson; the bad file is not
            // overwritten, so a hand edit can still be repaired.
            if (config == null) {
                config = new ModelConfig();
            }
        } else {
            config = new ModelConfig();
            // Only a missing file gets a default written.
            saveConfig(config);
        }

        // The config here is never null, so after this the runtime always holds one.
        CsmClientRuntime.setConfig(config);
        applyRuntimeConfig(config);
    }

    public static void saveConfig(final ModelConfig config) {
        final Path file = configFile();
        try {
            // Creates the config folder when missing; a failed write is only logged and the
            // runtime config is left as it is.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(config), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[JaltaLix] Failed to save config " + file + ": " + e.getMessage());
        }
    }

    /**
     * Makes the given config the runtime's config and saves it.
     */
    public static void updateAndSaveConfig(final ModelConfig config) {
        CsmClientRuntime.setConfig(config);
        saveConfig(config);
    }

    /**
     * Pushes the config's runtime settings into the runtime states: the render mode.
     */
    public static void applyRuntimeConfig(final ModelConfig config) {
        // A null config leaves the current render mode unchanged.
        if (config == null) {
            return;
        }
        CsmRenderModeRuntimeState.setRenderModeKey(config.renderMode);
    }

    public static void hotLoadModel(final String modelPath) {
        // The request is dropped with a message if the client is not ready or another load runs.
        CsmClientHotLoadCoordinator.startLoad(modelPath);
    }

    private static Path configFile() {
        return CsmClientEnvironment.configDir().resolve(CONFIG_FILE_NAME);
    }
}
