// Stand-in for Minecraft's LivingEntityRenderState: what an entity renderer reads for one frame.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState {
    public double x;
    public double y;
    public double z;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public float eyeHeight;
    public int lightCoords;
    public boolean isInvisible;
    public boolean isInvisibleToPlayer;
    public boolean isInWater;
    public float bodyRot;
    public float xRot;
    public float scale = 1.0F;
}
