/*
 * Keeps the mouse released and swallows button presses while the equipment ring overlay is active.
 * At the head of accumulated-movement handling and turnPlayer, it checks whether the first-person
 * view has input locked.
 */
package net.norterio.jaltalix.mixin;

import jaltalix.EquipmentRingOverlay;

import net.norterio.jaltalix.client.camera.FirstPersonDebugController;
import net.norterio.jaltalix.client.camera.LegacyFirstPersonView;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class MouseHandlerMixin {
    @Shadow @Final private Minecraft minecraft;

    /**
     * Cancelling grabMouse leaves the cursor free for as long as the ring stays active.
     */
    @Inject(method = "grabMouse", at = @At("HEAD"), cancellable = true)
    private void jaltalix$keepReleasedForEquipmentRing(CallbackInfo ci) {
        if (EquipmentRingOverlay.isActive()) {
            ci.cancel();
        }
    }

    @Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
    private void jaltalix$consumeMouseButtonsForEquipmentRing(long window, MouseButtonInfo mouseButton, int action, CallbackInfo ci) {
        // Only cancels when no screen is open, so GUI screens still get clicks while the ring is
        // active.
        if (EquipmentRingOverlay.isActive() && this.minecraft != null && this.minecraft.screen == null) {
            ci.cancel();
        }
    }

    @Inject(method = "handleAccumulatedMovement", at = @At("HEAD"))
    private void csm$lockPlayerViewBeforeConsumers(CallbackInfo ci) {
        this.csm$getLockedPlayer();
    }

    @Inject(method = "turnPlayer", at = @At("HEAD"), cancellable = true)
    private void csm$overrideMouseDrivenTurn(double movementTime, CallbackInfo ci) {
        this.csm$getLockedPlayer();
    }

    /**
     * Returns the local player only when the client and player exist, the LegacyFirstPersonView
     * feature is active, and locked input is enabled; in every other case it returns null.
     */
    private LocalPlayer csm$getLockedPlayer() {
        if (this.minecraft == null) {
            return null;
        }
        LocalPlayer player = this.minecraft.player;
        if (player != null && LegacyFirstPersonView.isFeatureActive(this.minecraft) && FirstPersonDebugController.isLockedInputEnabled(this.minecraft)) {
            return player;
        }
        return null;
    }

    /**
     * Delegates the locked-rotation logic to FirstPersonDebugController.
     */
    private static void csm$applyLockedRotations(LocalPlayer player) {
        FirstPersonDebugController.applyLockedRotations(player);
    }
}
