package net.norterio.jaltalix.client.runtime;

import java.util.Objects;
import java.util.function.IntSupplier;

/**
 * Holds the resolver of the vanilla lightmap's GL id for the renderer; nothing asks it yet. Null
 * until bootstrap sets it and after reset.
 */
public final class CsmLightmapTextureProvider {
    private static volatile IntSupplier resolver;

    private CsmLightmapTextureProvider() {
    }

    public static void setResolver(final IntSupplier resolver) {
        // Null is rejected; reset() is the only way back to null.
        CsmLightmapTextureProvider.resolver = Objects.requireNonNull(resolver);
    }

    public static void reset() {
        resolver = null;
    }
}
