/*
 * Looks up the OpenGL texture name of the game's lightmap, returning 0 when the light texture is
 * missing, is not backed by an OpenGL texture, or any step of the lookup throws.
 */
package jaltalix;

import com.mojang.blaze3d.opengl.GlTexture;
import com.mojang.blaze3d.textures.GpuTexture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;

public final class LightmapTextureId {
    private LightmapTextureId() {
    }

    public static int getLightmapId() {
        try {
            LightTexture lt = Minecraft.getInstance().gameRenderer.lightTexture();
            if (lt == null) return 0;

            return glIdOf(lt.getTextureView().texture());
        } catch (Exception e) {
            return 0;
        }
    }

    private static int glIdOf(GpuTexture texture) {
        try {
            // Only the OpenGL backend exposes a numeric id; any other GpuTexture implementation
            // yields 0.
            if (!(texture instanceof GlTexture glTexture)) {
                return 0;
            }
            return glTexture.glId();
        } catch (Exception e) {
            return 0;
        }
    }
}
