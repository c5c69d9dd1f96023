package net.norterio.jaltalix.client.runtime;

import jaltalix.ModelConfig;

/**
 * Reloads the configured model on every resource reload: loaded on the reload worker, published on
 * the main thread.
 */
public final class CsmClientModelReloadController {
    private CsmClientModelReloadController() {
    }

    /**
     * Runs on the reload worker. With no model configured the result is empty and nothing loads.
     */
    public static CsmClientModelLoader.PreparedModelLoad loadPreparedModel() {
        final ModelConfig config = CsmClientRuntime.config();
        // A null config loads "", which gives an empty result rather than a failure.
        return CsmClientModelLoader.load(config != null ? config.modelPath : "");
    }

    /**
     * Runs on the main thread. A failed load keeps the current model and prints why.
     */
    public static void applyPreparedModel(final CsmClientModelLoader.PreparedModelLoad prepared) {
        if (prepared.isLoaded()) {
            CsmClientModelLifecycleAccess.publishLoadedModel(prepared);
        } else if (!prepared.isEmpty()) {
            System.err.println("[JaltaLix] Failed to load model '" + prepared.resolvedPath() + "': " + prepared.failure());
        }
    }
}
