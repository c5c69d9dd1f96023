package net.norterio.jaltalix.client.runtime;

import jaltalix.ModelConfig;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Lets code outside the runtime (the model adapter) hot-load a model path through the config
 * coordination, a no-op until bootstrap sets it and after reset. Bootstrap also hands it the save
 * and apply hooks, which nothing calls.
 */
public final class CsmClientCoordinatorAccess {
    /**
     * A default hook means hotLoadModel needs no null check; the save and apply hooks have no
     * default and are null after reset.
     */
    private static final Consumer<String> NOOP_HOT_LOAD = modelPath -> {
    };

    private static volatile Consumer<String> hotLoadModelHook = NOOP_HOT_LOAD;
    private static volatile Consumer<ModelConfig> saveConfigHook;
    private static volatile Consumer<ModelConfig> applyRuntimeConfigHook;

    private CsmClientCoordinatorAccess() {
    }

    public static void setHotLoadModelHook(final Consumer<String> hook) {
        // Null is rejected; reset() is the way back to the no-op.
        hotLoadModelHook = Objects.requireNonNull(hook);
    }

    public static void setSaveConfigHook(final Consumer<ModelConfig> hook) {
        saveConfigHook = Objects.requireNonNull(hook);
    }

    public static void setApplyRuntimeConfigHook(final Consumer<ModelConfig> hook) {
        applyRuntimeConfigHook = Objects.requireNonNull(hook);
    }

    public static void hotLoadModel(final String modelPath) {
        // Before bootstrap and after reset the path is dropped without a message.
        hotLoadModelHook.accept(modelPath);
    }

    public static void reset() {
        hotLoadModelHook = NOOP_HOT_LOAD;
        saveConfigHook = null;
        applyRuntimeConfigHook = null;
    }
}
