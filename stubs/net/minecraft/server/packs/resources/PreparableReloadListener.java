// Stand-in for Minecraft's PreparableReloadListener: a resource reload step that prepares on the
// background executor and applies on the game executor (the host's Minecraft).
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    CompletableFuture<Void> reload(ResourceManager manager, Executor backgroundExecutor, Executor gameExecutor);
}
