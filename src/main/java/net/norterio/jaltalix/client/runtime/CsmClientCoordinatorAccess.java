package net.norterio.jaltalix.client.runtime;

import jaltalix.ModelConfig;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Lets code outside the runtime (the model adapter, the screens) reach the config coordination:
 * hot-load a model path, save a config, apply a config to the runtime. Each hook is a no-op until
 * bootstrap sets it and after reset.
 */
public final class CsmClientCoordinatorAccess {
    private static final Consumer<String> NOOP_HOT_LOAD = modelPath -> {
    };
    private static final Consumer<ModelConfig> NOOP_CONFIG = config -> {
    };

    private static volatile Consumer<String> hotLoadModelHook = NOOP_HOT_LOAD;
    private static volatile Consumer<ModelConfig> saveConfigHook = NOOP_CONFIG;
    private static volatile Consumer<ModelConfig> applyRuntimeConfigHook = NOOP_CONFIG;

    private CsmClientCoordinatorAccess() {
    }

    public static void setHotLoadModelHook(final Consumer<String> hook) {
        hotLoadModelHook = Objects.requireNonNull(hook);
    }

    public static void setSaveConfigHook(final Consumer<ModelConfig> hook) {
        saveConfigHook = Objects.requireNonNull(hook);
    }

    public static void setApplyRuntimeConfigHook(final Consumer<ModelConfig> hook) {
        applyRuntimeConfigHook = Objects.requireNonNull(hook);
    }

    public static void hotLoadModel(final String modelPath) {
        hotLoadModelHook.accept(modelPath);
    }

    public static void saveConfig(final ModelConfig config) {
        saveConfigHook.accept(config);
    }

    public static void applyRuntimeConfig(final ModelConfig config) {
        applyRuntimeConfigHook.accept(config);
    }

    public static void reset() {
        hotLoadModelHook = NOOP_HOT_LOAD;
        saveConfigHook = NOOP_CONFIG;
        applyRuntimeConfigHook = NOOP_CONFIG;
    }
}
