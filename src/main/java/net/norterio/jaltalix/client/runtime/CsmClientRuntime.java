package net.norterio.jaltalix.client.runtime;

import jaltalix.CsmModelHandle;
import jaltalix.FrameRenderer;
import jaltalix.ModelConfig;

import java.util.concurrent.atomic.AtomicLong;

import net.norterio.jaltalix.core.GraphPipelineManager;

/**
 * The current config, model, pipeline and renderer, and the render frame counter. Every getter
 * returns null before a config or model is published and after shutdown clears them.
 */
public final class CsmClientRuntime {
    /**
     * Atomic so any thread can read it; it is never reset, not even on shutdown.
     */
    private static final AtomicLong renderFrame = new AtomicLong();

    /**
     * Each field is volatile on its own; the three written by setModel are not updated in one
     * step.
     */
    private static volatile ModelConfig config;
    private static volatile CsmModelHandle model;
    private static volatile GraphPipelineManager graphPipeline;
    private static volatile String resolvedModelPath;
    private static volatile FrameRenderer renderer;

    private CsmClientRuntime() {
    }

    public static ModelConfig config() {
        return config;
    }

    public static void setConfig(final ModelConfig config) {
        CsmClientRuntime.config = config;
    }

    public static CsmModelHandle model() {
        return model;
    }

    public static GraphPipelineManager graphPipeline() {
        return graphPipeline;
    }

    public static String resolvedModelPath() {
        return resolvedModelPath;
    }

    /**
     * Replaces the model, its pipeline and its resolved path together; null, null, null clears
     * them.
     */
    public static void setModel(final CsmModelHandle model, final GraphPipelineManager graphPipeline, final String resolvedModelPath) {
        CsmClientRuntime.model = model;
        CsmClientRuntime.graphPipeline = graphPipeline;
        CsmClientRuntime.resolvedModelPath = resolvedModelPath;
    }

    public static FrameRenderer renderer() {
        return renderer;
    }

    public static void setRenderer(final FrameRenderer renderer) {
        CsmClientRuntime.renderer = renderer;
    }

    /**
     * Increments the render frame counter and returns the new value.
     */
    public static long advanceRenderFrame() {
        // The first call returns 1, so 0 from renderFrameSerial() means no frame has been counted
        // yet.
        return renderFrame.incrementAndGet();
    }

    public static long renderFrameSerial() {
        return renderFrame.get();
    }
}
