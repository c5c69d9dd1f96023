package net.norterio.jaltalix.client.runtime;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Hooks the model code calls without depending on the coordinators: publish a finished load, a
 * no-op until bootstrap sets it and after reset. Bootstrap also hands it the clean-up and pre-tick
 * hooks, which nothing runs.
 */
public final class CsmClientModelLifecycleAccess {
    /**
     * A default publisher means publishLoadedModel needs no null check; a model published before
     * bootstrap or after reset goes nowhere.
     */
    private static final Consumer<CsmClientModelLoader.PreparedModelLoad> NOOP_PUBLISHER = prepared -> {
    };

    private static volatile Runnable cleanupCurrentModelHook;
    private static volatile Runnable preTickCallback;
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
        // Null is rejected; reset() restores the no-op.
        loadedModelPublisher = Objects.requireNonNull(publisher);
    }

    public static void publishLoadedModel(final CsmClientModelLoader.PreparedModelLoad prepared) {
        loadedModelPublisher.accept(prepared);
    }

    /**
     * After reset the clean-up and pre-tick hooks are null, unlike the publisher.
     */
    public static void reset() {
        cleanupCurrentModelHook = null;
        preTickCallback = null;
        loadedModelPublisher = NOOP_PUBLISHER;
    }
}
