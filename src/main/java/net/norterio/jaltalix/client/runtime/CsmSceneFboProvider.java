package net.norterio.jaltalix.client.runtime;

import java.util.Objects;

/**
 * Picks the framebuffer the model draws into: the overlay one for a model overlay, else the scene
 * one. Resolves to 0, the default framebuffer, until a resolver is set and after reset.
 */
public final class CsmSceneFboProvider {
    @FunctionalInterface
    public interface Resolver {
        int resolve(boolean modelOverlay);
    }

    private static final Resolver DEFAULT_RESOLVER = modelOverlay -> 0;

    private static volatile Resolver resolver = DEFAULT_RESOLVER;

    private CsmSceneFboProvider() {
    }

    public static void setResolver(final Resolver resolver) {
        CsmSceneFboProvider.resolver = Objects.requireNonNull(resolver);
    }

    public static int resolve(final boolean modelOverlay) {
        return resolver.resolve(modelOverlay);
    }

    public static void reset() {
        resolver = DEFAULT_RESOLVER;
    }
}
