// Stand-in for Minecraft's PerspectiveProjectionMatrixBuffer: a GL uniform buffer for the projection
// matrix; the matrix is not uploaded anywhere, the slice names the 64-byte buffer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.opengl.GlBuffer;
import org.joml.Matrix4f;

public class PerspectiveProjectionMatrixBuffer {
    private final GlBuffer buffer = new GlBuffer();

    public PerspectiveProjectionMatrixBuffer(String name) {
    }

    /**
     * Ignores the matrix; Minecraft uploads it.
     */
    public GpuBufferSlice getBuffer(Matrix4f projectionMatrix) {
        return new GpuBufferSlice(buffer, 0L, 64L);
    }
}
