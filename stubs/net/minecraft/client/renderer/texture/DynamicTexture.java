// Stand-in for Minecraft's DynamicTexture: a texture the client fills with pixels; the stand-in
// holds no pixels.
package net.minecraft.client.renderer.texture;

import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    public DynamicTexture(Supplier<String> label, int width, int height, boolean useCalloc) {
    }
}
