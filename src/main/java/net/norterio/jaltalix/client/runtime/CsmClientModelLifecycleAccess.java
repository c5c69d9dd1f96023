package net.norterio.jaltalix.client.runtime;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Hooks the model code calls without depending on the coordinators: clean up the current model,
 * feed the player state before a model tick, publish a finished load. Each is a no-op until
 * bootstrap sets it and after reset.
 */
public final class CsmClientModelLifecycleAccess {
    private static final Runnable NOOP = () -> {
    };
    private static final Consumer<CsmClientModelLoader.PreparedModelLoad> NOOP_PUBLISHER = prepared -> {
    };

    private static volatile Runnable cleanupCurrentModelHook = NOOP;
    private static volatile Runnable preTickCallback = NOOP;
    private static volatile Consumer<CsmClientModelLoader.PreparedModelLoad> loadedModelPublisher = NOOP_PUBLISHER;

    private CsmClientModelLifecycleAccess() {
    }

    public static void setCleanupCurrentModelHook(final Runnable hook) {
        cleanupCurrentModelHook = Objects.requireNonNull(hook);
    }

    public static void setPreTickCallback(final Runnable callback) {
        preTickCallback = Objects.requireNonNull(callback);
    }

    public static void setLoadedModelPublisher(final Consumer<CsmClientModelLoader.PreparedModelLoad> publisher) {
        loadedModelPublisher = Objects.requireNonNull(publisher);
    }

    public static void cleanupCurrentModel() {
        cleanupCurrentModelHook.run();
    }

    public static void publishLoadedModel(final CsmClientModelLoader.PreparedModelLoad prepared) {
        loadedModelPublisher.accept(prepared);
    }

    public static void reset() {
        cleanupCurrentModelHook = NOOP;
        preTickCallback = NOOP;
        loadedModelPublisher = NOOP_PUBLISHER;
    }
}
