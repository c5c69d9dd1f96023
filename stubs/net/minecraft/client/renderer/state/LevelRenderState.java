// Stand-in for Minecraft's LevelRenderState: the extracted state world rendering reads.
package net.minecraft.client.renderer.state;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
