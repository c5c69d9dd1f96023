/*
 * Ties the client model load into the resource reload cycle. The prepare step builds a
 * PreparedModelLoad, and the apply step hands that same object to the reload controller.
 */
package net.norterio.jaltalix.neoforge;

import net.norterio.jaltalix.client.runtime.CsmClientModelLoader;
import net.norterio.jaltalix.client.runtime.CsmClientModelReloadController;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class CsmNeoForgeResourceReloadListener extends SimplePreparableReloadListener<CsmClientModelLoader.PreparedModelLoad> {
    @Override
    protected CsmClientModelLoader.PreparedModelLoad prepare(ResourceManager manager, ProfilerFiller profiler) {
        // Runs in the preparation phase of the reload. The returned object is passed unchanged to
        // apply.
        return CsmClientModelReloadController.loadPreparedModel();
    }

    @Override
    protected void apply(CsmClientModelLoader.PreparedModelLoad preparedModel, ResourceManager manager, ProfilerFiller profiler) {
        // Runs only after prepare has produced its result, so the model is installed from a
        // finished load.
        CsmClientModelReloadController.applyPreparedModel(preparedModel);
    }
}
