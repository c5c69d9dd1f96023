// Stand-in for Blaze3D's RenderSystem: the global model-view stack, the projection buffer and the
// sampler cache.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
    private static final SamplerCache samplerCache = new SamplerCache();
    private static GpuBufferSlice projectionMatrixBuffer;

    private RenderSystem() {
    }

    public static Matrix4fStack getModelViewStack() {
        return modelViewStack;
    }

    /**
     * Ignores projectionType; Blaze3D's RenderSystem also stores the projection type alongside the
     * buffer.
     */
    public static void setProjectionMatrix(GpuBufferSlice projectionMatrixBuffer, ProjectionType projectionType) {
        RenderSystem.projectionMatrixBuffer = projectionMatrixBuffer;
    }

    public static GpuBufferSlice getProjectionMatrixBuffer() {
        return projectionMatrixBuffer;
    }

    public static SamplerCache getSamplerCache() {
        return samplerCache;
    }
}
