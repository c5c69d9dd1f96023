package net.norterio.jaltalix.client.runtime;

import java.util.Objects;
import java.util.function.IntSupplier;

/**
 * Gives the renderer the GL id of the vanilla lightmap; 0 until a resolver is set and after reset.
 */
public final class CsmLightmapTextureProvider {
    private static final IntSupplier DEFAULT_RESOLVER = () -> 0;

    private static volatile IntSupplier resolver = DEFAULT_RESOLVER;

    private CsmLightmapTextureProvider() {
    }

    public static void setResolver(final IntSupplier resolver) {
        CsmLightmapTextureProvider.resolver = Objects.requireNonNull(resolver);
    }

    public static int lightmapId() {
        return resolver.getAsInt();
    }

    public static void reset() {
        resolver = DEFAULT_RESOLVER;
    }
}
