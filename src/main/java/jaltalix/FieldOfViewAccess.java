/*
 * Exposes the game renderer's field-of-view calculation as a static helper by casting the renderer
 * to a mixin invoker interface, so code outside the renderer can compute the FOV for a camera and
 * partial tick.
 */
package jaltalix;

import net.norterio.jaltalix.mixin.GameRendererFovInvoker;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

public final class FieldOfViewAccess {
    private FieldOfViewAccess() {
    }

    public static float getFov(GameRenderer gameRenderer, Camera camera, float partialTick, boolean applyEffects) {
        return ((GameRendererFovInvoker)gameRenderer)
                .jaltalix$invokeGetFov(camera, partialTick, applyEffects);
    }
}
