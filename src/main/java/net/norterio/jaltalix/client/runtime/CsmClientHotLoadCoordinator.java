package net.norterio.jaltalix.client.runtime;

import jaltalix.ModelConfig;

import java.util.concurrent.CompletableFuture;

/**
 * Loads a newly selected model on a worker thread while the current one stays in use, then
 * publishes it on the render thread. No load starts before bootstrap marks it ready.
 */
public final class CsmClientHotLoadCoordinator {
    private static volatile boolean ready;
    /**
     * Non-null from startLoad until tryFinalize takes it, which allows one load at a time.
     */
    private static volatile CompletableFuture<CsmClientModelLoader.PreparedModelLoad> pendingLoad;

    private CsmClientHotLoadCoordinator() {
    }

    public static void markReady() {
        ready = true;
    }

    /**
     * Starts loading the model on a worker. A request before bootstrap is ready, or while another
     * load runs, is dropped with a message.
     */
    public static void startLoad(final String modelPath) {
        if (!ready) {
            System.err.println("[JaltaLix] Model hot-load ignored, the client is not ready: " + modelPath);
            return;
        }
        if (pendingLoad != null) {
            System.err.println("[JaltaLix] Model hot-load ignored, another model is loading: " + modelPath);
            return;
        }
        // supplyAsync runs the load on the common ForkJoin pool; load reports failures in its
        // result instead of throwing.
        pendingLoad = CompletableFuture.supplyAsync(() -> CsmClientModelLoader.load(modelPath));
    }

    /**
     * True from the start of a load until it is finalized.
     */
    public static boolean isLoading() {
        return pendingLoad != null;
    }

    /**
     * Runs on the render thread. Publishes a finished load once and saves its path in the config;
     * a failed load keeps the current model and prints why. Returns whether a model was published.
     */
    public static boolean tryFinalize(final ModelConfig config) {
        final CompletableFuture<CsmClientModelLoader.PreparedModelLoad> load = pendingLoad;
        // An unfinished load is left for a later frame, so this never blocks the render thread.
        if (load == null || !load.isDone()) {
            return false;
        }
        // Cleared before the result is read, so a failed load also frees the slot for the next
        // request.
        pendingLoad = null;
        final CsmClientModelLoader.PreparedModelLoad prepared = load.join();
        if (!prepared.isLoaded()) {
            System.err.println("[JaltaLix] Failed to load model '" + prepared.resolvedPath() + "': " + prepared.failure());
            return false;
        }
        CsmClientModelLifecycleAccess.publishLoadedModel(prepared);
        // With a null config the model is still published; only its path is not saved.
        if (config != null) {
            // Stores the path as configured, not resolved, so a relative path stays relative to
            // the models folder.
            config.modelPath = prepared.modelPath();
            CsmClientConfigCoordinator.saveConfig(config);
        }
        return true;
    }
}
