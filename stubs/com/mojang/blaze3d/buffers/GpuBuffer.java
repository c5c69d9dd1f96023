// Stand-in for Blaze3D's GpuBuffer: a buffer on the graphics device.
package com.mojang.blaze3d.buffers;

public abstract class GpuBuffer {
}
