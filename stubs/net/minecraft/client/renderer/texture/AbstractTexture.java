// Stand-in for Minecraft's AbstractTexture: a texture and the sampler it is read with.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuSampler;

public abstract class AbstractTexture {
    protected GpuSampler sampler;
}
