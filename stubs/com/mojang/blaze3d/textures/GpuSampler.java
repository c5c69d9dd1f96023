// Stand-in for Blaze3D's GpuSampler: how a texture is sampled (edges clamped, a filter mode).
package com.mojang.blaze3d.textures;

public class GpuSampler {
    public GpuSampler(FilterMode filter) {
    }
}
