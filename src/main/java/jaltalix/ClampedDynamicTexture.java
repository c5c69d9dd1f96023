/*
 * Creates a DynamicTexture whose sampler is replaced, right after construction, with the
 * linear-filtered clamp-to-edge sampler from RenderSystem's sampler cache.
 */
package jaltalix;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import java.util.function.Supplier;

import net.minecraft.client.renderer.texture.DynamicTexture;

public final class ClampedDynamicTexture extends DynamicTexture {

    public ClampedDynamicTexture(Supplier<String> label, int width, int height) {
        super(label, width, height, false);
        this.sampler = RenderSystem.getSamplerCache()
            .getClampToEdge(FilterMode.LINEAR);
    }
}
