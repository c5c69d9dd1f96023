// Stand-in for Minecraft's LightTexture: the lightmap texture (a GL texture name, nothing uploaded).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;

    private final GpuTextureView textureView = new GpuTextureView(new GlTexture());

    public GpuTextureView getTextureView() {
        return textureView;
    }
}
