// Stand-in for Minecraft's SimplePreparableReloadListener: prepare() off the game thread, then
// apply() with its result on the game executor.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final CompletableFuture<Void> reload(ResourceManager manager, Executor backgroundExecutor, Executor gameExecutor) {
        ProfilerFiller profiler = new ProfilerFiller() {
        };
        // Applies right after preparing; Minecraft waits on a reload barrier so every listener
        // finishes preparing first.
        return CompletableFuture.supplyAsync(() -> prepare(manager, profiler), backgroundExecutor)
            .thenAcceptAsync(prepared -> apply(prepared, manager, profiler), gameExecutor);
    }

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
