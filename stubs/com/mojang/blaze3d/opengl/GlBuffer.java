// Stand-in for Blaze3D's GlBuffer: an OpenGL buffer, known by its GL name (numbered from 1 here;
// nothing is allocated).
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.buffers.GpuBuffer;

public class GlBuffer extends GpuBuffer {
    private static int nextHandle = 1;

    protected final int handle = nextHandle++;
}
