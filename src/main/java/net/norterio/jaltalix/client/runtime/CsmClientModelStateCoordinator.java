package net.norterio.jaltalix.client.runtime;

import jaltalix.CsmModelHandle;
import jaltalix.ModelRenderer;
import jaltalix.ModelRendererRegistry;
import jaltalix.WorldRendererContext;

import net.norterio.jaltalix.core.GraphPipelineManager;

/**
 * Swaps the current model: a loaded model replaces the runtime's model, its pipeline, its renderer
 * and its world renderer, and the old model's engine handles are freed.
 */
public final class CsmClientModelStateCoordinator {
    private CsmClientModelStateCoordinator() {
    }

    /**
     * Runs on the main (render) thread.
     */
    public static void publishLoadedModel(final CsmClientModelLoader.PreparedModelLoad prepared) {
        // The old model is cleared and freed before the new one is set, so the runtime never holds
        // both.
        cleanupCurrentModel();
        final CsmModelHandle model = prepared.model();
        final ModelRenderer renderer = ModelRendererRegistry.create(model);
        CsmClientRuntime.setModel(model, new GraphPipelineManager(model), prepared.resolvedPath());
        CsmClientRuntime.setRenderer(renderer);
        CsmWorldRendererAccess.set(new WorldRendererContext(model, renderer));
        System.out.println("[JaltaLix] Model loaded: " + prepared.resolvedPath() + " (" + model.boneCount + " bones)");
    }

    /**
     * Clears the current model from the runtime and frees it in the engine.
     */
    public static void cleanupCurrentModel() {
        final CsmModelHandle model = CsmClientRuntime.model();
        // Consumers are unhooked before the model is released, so nothing read from the runtime
        // points to freed engine handles.
        CsmWorldRendererAccess.set(null);
        CsmClientRuntime.setRenderer(null);
        CsmClientRuntime.setModel(null, null, null);
        // With no model loaded this only clears, so it can run twice in a row.
        if (model != null) {
            model.release();
        }
    }
}
