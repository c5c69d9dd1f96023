package net.norterio.jaltalix.client.runtime;

import jaltalix.WorldRendererContext;

/**
 * The world renderer of the current model; null while no model is loaded.
 */
public final class CsmWorldRendererAccess {
    private static volatile WorldRendererContext current;

    private CsmWorldRendererAccess() {
    }

    public static WorldRendererContext current() {
        return current;
    }

    /**
     * Null clears it; the model state coordinator clears it before the old model is freed.
     */
    public static void set(final WorldRendererContext context) {
        current = context;
    }
}
