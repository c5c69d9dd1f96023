package net.norterio.jaltalix.client.runtime;

import java.util.Objects;
import java.util.function.Supplier;

import net.norterio.jaltalix.client.playback.VmdPlaybackController;

/**
 * Lets render, camera and HUD code reach the gameplay playback controller. controller() is null
 * until a resolver is set and after reset.
 */
public final class CsmGameplayPlaybackAccess {
    /**
     * The resolver is never null; callers must still handle the null controller it returns.
     */
    private static final Supplier<VmdPlaybackController> NO_CONTROLLER = () -> null;

    private static volatile Supplier<VmdPlaybackController> resolver = NO_CONTROLLER;

    private CsmGameplayPlaybackAccess() {
    }

    public static void setResolver(final Supplier<VmdPlaybackController> resolver) {
        CsmGameplayPlaybackAccess.resolver = Objects.requireNonNull(resolver);
    }

    public static VmdPlaybackController controller() {
        // Resolved on every call, so it follows whatever controller the resolver gives now.
        return resolver.get();
    }

    public static void reset() {
        resolver = NO_CONTROLLER;
    }
}
