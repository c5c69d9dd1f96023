// Stand-in for Blaze3D's GlTexture: an OpenGL texture, known by its GL name (numbered from 1 here;
// nothing is allocated).
package com.mojang.blaze3d.opengl;

import com.mojang.blaze3d.textures.GpuTexture;

public class GlTexture extends GpuTexture {
    private static int nextId = 1;

    protected final int id = nextId++;

    public int glId() {
        return id;
    }
}
