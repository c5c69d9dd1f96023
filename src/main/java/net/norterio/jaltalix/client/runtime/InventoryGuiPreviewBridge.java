/*
 * Replaces the inventory player preview with the CSM model, drawn through the world renderer
 * context by a shared InventoryPreviewRenderer. renderPlayerPreview returns false, leaving the
 * vanilla preview in place, when the entity is not the local player or no model adapter or model
 * name exists. Past those checks it always returns true. It then draws either the model or a
 * translucent loading tint over the rectangle. The rotation passed to the renderer is the entity's
 * interpolated body yaw followed by a tilt that follows the mouse.
 */
package net.norterio.jaltalix.client.runtime;

import jaltalix.WorldRendererContext;
import jaltalix.InventoryPreviewRenderer;
import jaltalix.CsmModelHandle;
import jaltalix.ModelAdapter;
import jaltalix.FacingRotation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Preview dedicado para el inventario que dibuja el modelo completo usando el
 * contexto del renderer del mundo.
 */
public final class InventoryGuiPreviewBridge {
    private static final int LOADING_TINT = 0x66FF0000;

    /**
     * A single renderer instance is shared by every preview call.
     */
    private static final InventoryPreviewRenderer TEXTURE_RENDERER = new InventoryPreviewRenderer("inventory_world_preview");

    private InventoryGuiPreviewBridge() {
    }

    /**
     * True means the rectangle has been handled here. False means the caller should draw its usual
     * preview.
     */
    public static boolean renderPlayerPreview(GuiGraphics guiGraphics, int minX, int minY, int maxX, int maxY,
                                              float mouseX, float mouseY, LivingEntity previewEntity) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.player == null || previewEntity != minecraft.player) {
            return false;
        }

        ModelAdapter adapter = ModelAdapter.instance;
        if (adapter == null) {
            return false;
        }

        String modelName = adapter.getModelName();
        if (modelName == null || modelName.isBlank()) {
            return false;
        }

        CsmModelHandle model = CsmClientRuntime.model();
        WorldRendererContext context = CsmWorldRendererAccess.current();
        // A missing model or context, or a model that is not drawable, shows the loading
        // tint rather than the normal preview.
        if (model == null || context == null || !context.isDrawable()) {
            guiGraphics.fill(minX, minY, maxX, maxY, LOADING_TINT);
            return true;
        }

        FacingRotation rotation = computeInventoryRotation(minX, minY, maxX, maxY, mouseX, mouseY, previewEntity);
        minecraft.player.getMainHandItem();
        CsmClientRuntime.resolvedModelPath();
        // Width and height are clamped to at least 1, so an empty or inverted rectangle still
        // passes a positive size. When the renderer reports failure, the code falls through to the
        // tint.
        if (TEXTURE_RENDERER.render(guiGraphics, context, model, minX, minY, Math.max(1, maxX - minX), Math.max(1, maxY - minY), rotation)) {
            return true;
        }

        // Si el preview no se pudo dibujar, cubrimos el area con el tinte de carga.
        guiGraphics.fill(minX, minY, maxX, maxY, LOADING_TINT);
        return true;
    }

    /**
     * Mouse offset from the preview centre goes through atan and is scaled by 20, so each angle
     * stays within ±10π however far away the mouse is. For example, with centre x 100 and mouse x
     * 140, atan(-40/40) * 20 ≈ -15.7.
     */
    private static FacingRotation computeInventoryRotation(int minX, int minY, int maxX, int maxY,
                                                           float mouseX, float mouseY, LivingEntity previewEntity) {
        float previewCenterX = (float)(minX + maxX) * 0.5f;
        float previewCenterY = (float)(minY + maxY) * 0.5f;
        float turnX = (float)Math.atan((previewCenterX - mouseX) / 40.0f) * 20.0f;
        float tiltY = (float)(-Math.atan((previewCenterY - mouseY) / 40.0f)) * 20.0f;

        FacingRotation previewFacing = resolveInventoryFacingRotation(previewEntity);
        // multiply changes previewFacing in place, which puts the mouse tilt after the body yaw.
        previewFacing.multiply(FacingRotation.fromEuler(tiltY, turnX, 0.0f));
        return previewFacing;
    }

    private static FacingRotation resolveInventoryFacingRotation(LivingEntity previewEntity) {
        if (previewEntity == null) {
            return FacingRotation.identity();
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return FacingRotation.identity();
        }

        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // rotLerp blends the previous and current body yaw across the partial tick, which keeps
        // the preview smooth between ticks.
        float bodyYaw = Mth.rotLerp(partialTick, previewEntity.yBodyRotO, previewEntity.yBodyRot);
        // The yaw is negated about the Y axis to give the facing rotation.
        return FacingRotation.fromAxisAngle(0.0f, 1.0f, 0.0f, -bodyYaw);
    }
}
