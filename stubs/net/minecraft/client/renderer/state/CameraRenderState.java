// Stand-in for Minecraft's CameraRenderState: the camera as extracted for world rendering.
package net.minecraft.client.renderer.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class CameraRenderState {
    public BlockPos blockPos = BlockPos.ZERO;
    public Vec3 pos = Vec3.ZERO;
    public Vec3 entityPos = Vec3.ZERO;
    public Quaternionf orientation = new Quaternionf();
}
