// Stand-in for Minecraft's EntityRenderDispatcher: hands out the player renderer; the mod hooks its
// shouldRender.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;

public class EntityRenderDispatcher {
    private final AvatarRenderer playerRenderer = new AvatarRenderer();

    public AvatarRenderer getPlayerRenderer(LocalPlayer player) {
        return playerRenderer;
    }
}
