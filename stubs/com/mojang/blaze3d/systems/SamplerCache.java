// Stand-in for Blaze3D's SamplerCache: one shared sampler per setting.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import java.util.EnumMap;
import java.util.Map;

public class SamplerCache {
    private final Map<FilterMode, GpuSampler> clampToEdge = new EnumMap<>(FilterMode.class);

    public GpuSampler getClampToEdge(FilterMode filter) {
        return clampToEdge.computeIfAbsent(filter, GpuSampler::new);
    }
}
