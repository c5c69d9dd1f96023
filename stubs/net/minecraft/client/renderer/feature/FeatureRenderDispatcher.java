// Stand-in for Minecraft's FeatureRenderDispatcher: draws the submitted features; nothing is
// rasterised here.
package net.minecraft.client.renderer.feature;

public class FeatureRenderDispatcher {
    public void renderAllFeatures() {
    }
}
