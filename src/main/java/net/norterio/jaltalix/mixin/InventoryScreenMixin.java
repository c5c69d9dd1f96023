package net.norterio.jaltalix.mixin;

import net.norterio.jaltalix.client.runtime.InventoryGuiPreviewBridge;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the custom model in the inventory's entity preview in place of the vanilla player.
 */
@Mixin(InventoryScreen.class)
public class InventoryScreenMixin {
    /**
     * The target is static, so the handler is too. Vanilla runs only when the bridge leaves the
     * preview to it.
     */
    @Inject(method = "renderEntityInInventoryFollowsMouse", at = @At("HEAD"), cancellable = true)
    private static void jaltalix$renderModelPreview(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity, CallbackInfo ci) {
        // True means the bridge drew the model itself. Cancelling at HEAD skips the whole vanilla
        // method, so nothing of the vanilla player is drawn.
        if (InventoryGuiPreviewBridge.renderPlayerPreview(guiGraphics, x1, y1, x2, y2, mouseX, mouseY, entity)) {
            ci.cancel();
        }
    }
}
