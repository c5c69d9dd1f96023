package net.norterio.jaltalix.client.runtime;

import java.util.Objects;

/**
 * Holds the resolver that picks the framebuffer the model draws into: the overlay one for a model
 * overlay, else the scene one. Nothing asks it yet; null until bootstrap sets it and after reset.
 */
public final class CsmSceneFboProvider {
    @FunctionalInterface
    public interface Resolver {
        /**
         * Returns the GL framebuffer id: the overlay one when modelOverlay is true, else the scene
         * one.
         */
        int resolve(boolean modelOverlay);
    }

    private static volatile Resolver resolver;

    private CsmSceneFboProvider() {
    }

    public static void setResolver(final Resolver resolver) {
        // Null is rejected; reset() sets it back to null.
        CsmSceneFboProvider.resolver = Objects.requireNonNull(resolver);
    }

    public static void reset() {
        resolver = null;
    }
}
