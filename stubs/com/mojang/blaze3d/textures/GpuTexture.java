// Stand-in for Blaze3D's GpuTexture: a texture on the graphics device.
package com.mojang.blaze3d.textures;

public abstract class GpuTexture {
}
