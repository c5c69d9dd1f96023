/*
 * Holds one replaceable callback that adjusts an avatar's pose stack during rendering, with body
 * yaw passed in; the default does nothing. setAdjuster installs a callback, apply forwards to it
 * and reset restores the no-op. The field is volatile, so a callback set on one thread is visible
 * to render calls on another.
 */
package net.norterio.jaltalix.client.runtime;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public final class CsmAvatarRenderAdjuster {
    @FunctionalInterface
    public interface Adjuster {
        void apply(PoseStack stack, AvatarRenderState state, float bodyYaw);
    }

    private static final Adjuster DEFAULT_ADJUSTER = (stack, state, bodyYaw) -> {
    };

    private static volatile Adjuster adjuster = DEFAULT_ADJUSTER;

    private CsmAvatarRenderAdjuster() {
    }

    public static void setAdjuster(final Adjuster adjuster) {
        // Null is rejected here, so apply never has to check for a missing callback.
        CsmAvatarRenderAdjuster.adjuster = Objects.requireNonNull(adjuster);
    }

    public static void apply(final PoseStack stack, final AvatarRenderState state, final float bodyYaw) {
        adjuster.apply(stack, state, bodyYaw);
    }

    public static void reset() {
        adjuster = DEFAULT_ADJUSTER;
    }
}
