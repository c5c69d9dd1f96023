// Stand-in for Blaze3D's GpuSampler: how a texture is sampled (edges clamped, filter mode).
package com.mojang.blaze3d.textures;

public class GpuSampler {
    private final FilterMode filter;

    public GpuSampler(FilterMode filter) {
        this.filter = filter;
    }

    public FilterMode getFilter() {
        return filter;
    }
}
