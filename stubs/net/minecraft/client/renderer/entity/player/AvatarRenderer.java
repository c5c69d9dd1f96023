// Stand-in for Minecraft's AvatarRenderer: fills a player's render state from the player at a
// partial tick; crouching players are drawn 2/16 of their scale lower.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Extraction fills only these fields and always gives full-bright light, unlike Minecraft, which
 * samples the block and sky light at the player's position.
 */
public class AvatarRenderer implements LivingEntityRenderer {
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    public void extractRenderState(LocalPlayer player, AvatarRenderState state, float partialTick) {
        state.id = player.getId();
        state.x = Mth.lerp(partialTick, player.xOld, player.getX());
        state.y = Mth.lerp(partialTick, player.yOld, player.getY());
        state.z = Mth.lerp(partialTick, player.zOld, player.getZ());
        state.boundingBoxWidth = player.getBbWidth();
        state.boundingBoxHeight = player.getBbHeight();
        state.eyeHeight = player.getEyeHeight();
        state.lightCoords = LightTexture.FULL_BRIGHT;
        state.isInvisible = player.isInvisible();
        state.isInvisibleToPlayer = player.isInvisible();
        state.isInWater = player.isInWater();
        state.bodyRot = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
        state.xRot = player.getViewXRot(partialTick);
        state.scale = player.getScale();
        state.isCrouching = player.isCrouching();
        state.isVisuallySwimming = player.isVisuallySwimming();
        state.swimAmount = player.getSwimAmount(partialTick);
    }

    public Vec3 getRenderOffset(AvatarRenderState state) {
        return state.isCrouching ? new Vec3(0.0, state.scale * -2.0F / 16.0, 0.0) : Vec3.ZERO;
    }
}
