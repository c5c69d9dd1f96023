/*
 * Holds replaceable callbacks for frame begin and end, finalizing, the loading and shadow-pass
 * checks and placeholder drawing, and render code calls them through static methods. Each slot
 * starts as a no-op or a false result, every setter rejects null, and reset puts every slot back
 * to its default. The slots are volatile, so a hook installed on one thread is seen by the next
 * call on another.
 */
package net.norterio.jaltalix.client.runtime;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.joml.Quaternionf;

public final class CsmClientRenderHooks
{
    /**
     * renderPlaceholderBox passes the boolean result straight back. The default renderer draws
     * nothing and returns false.
     */
    @FunctionalInterface
    public interface PlaceholderRenderer
    {
        boolean render(com.mojang.blaze3d.vertex.PoseStack poseStack, Quaternionf rotation, int blockLight);
    }

    private static final Runnable NOOP_RUNNABLE = () -> {};
    private static final BooleanSupplier FALSE_SUPPLIER = () -> false;
    private static final PlaceholderRenderer NOOP_PLACEHOLDER_RENDERER = (poseStack, rotation, blockLight) -> false;

    private static volatile Runnable beginFrameHook = NOOP_RUNNABLE;
    private static volatile Runnable endFrameHook = NOOP_RUNNABLE;
    private static volatile BooleanSupplier tryFinalizeHook = FALSE_SUPPLIER;
    private static volatile BooleanSupplier loadingCheck = FALSE_SUPPLIER;
    private static volatile BooleanSupplier shadowPassCheck = FALSE_SUPPLIER;
    private static volatile PlaceholderRenderer placeholderRenderer = NOOP_PLACEHOLDER_RENDERER;

    private CsmClientRenderHooks()
    {
    }

    /**
     * Every setter goes through requireNonNull, so a null hook throws NullPointerException and the
     * call sites below need no null check.
     */
    public static void setBeginFrameHook(Runnable hook)
    {
        beginFrameHook = Objects.requireNonNull(hook);
    }

    public static void setEndFrameHook(Runnable hook)
    {
        endFrameHook = Objects.requireNonNull(hook);
    }

    public static void setTryFinalizeHook(BooleanSupplier hook)
    {
        tryFinalizeHook = Objects.requireNonNull(hook);
    }

    public static void setLoadingCheck(BooleanSupplier hook)
    {
        loadingCheck = Objects.requireNonNull(hook);
    }

    public static void setShadowPassCheck(BooleanSupplier hook)
    {
        shadowPassCheck = Objects.requireNonNull(hook);
    }

    public static void setPlaceholderRenderer(PlaceholderRenderer renderer)
    {
        placeholderRenderer = Objects.requireNonNull(renderer);
    }

    public static void beginFrame()
    {
        beginFrameHook.run();
    }

    public static void endFrame()
    {
        endFrameHook.run();
    }

    /**
     * Until a hook is installed, this method and the two checks below return false.
     */
    public static boolean tryFinalize()
    {
        return tryFinalizeHook.getAsBoolean();
    }

    public static boolean isLoading()
    {
        return loadingCheck.getAsBoolean();
    }

    public static boolean isShadowPass()
    {
        return shadowPassCheck.getAsBoolean();
    }

    public static boolean renderPlaceholderBox(com.mojang.blaze3d.vertex.PoseStack poseStack, Quaternionf rotation, int blockLight)
    {
        return placeholderRenderer.render(poseStack, rotation, blockLight);
    }

    /**
     * Resetting drops every installed hook at once, and the render calls then behave as if none
     * were set.
     */
    public static void reset()
    {
        beginFrameHook = NOOP_RUNNABLE;
        endFrameHook = NOOP_RUNNABLE;
        tryFinalizeHook = FALSE_SUPPLIER;
        loadingCheck = FALSE_SUPPLIER;
        shadowPassCheck = FALSE_SUPPLIER;
        placeholderRenderer = NOOP_PLACEHOLDER_RENDERER;
    }
}
