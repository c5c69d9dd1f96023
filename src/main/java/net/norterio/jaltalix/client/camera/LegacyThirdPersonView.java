/*
 * Draws a crosshair that follows the projected hit point rather than staying at screen centre, in
 * back third-person view and, when the camera-bone view applies, in first person. It also decides
 * whether the third-person camera skew applies and reads distance scale and rotation from the
 * runtime config, falling back to 1 and 0 when no config is loaded. Each drawn frame builds a
 * DynamicCrosshairState from the current hit result, eases the shared static smoothed position
 * toward that target, then blits the crosshair and attack indicator at the state's pixel
 * positions. The smoothed position is reset to NaN whenever nothing is drawn, so the next drawn
 * frame snaps straight to its target. A first-person state can be prepared once per frame and read
 * back later.
 */
package net.norterio.jaltalix.client.camera;

import jaltalix.ModelConfig;

import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.minecraft.client.AttackIndicatorStatus;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class LegacyThirdPersonView {
    /**
     * Top-left pixel corners of the 15x15 crosshair sprite and of the 16x4 attack indicator, plus
     * the ARGB tint used for the crosshair.
     */
    public record DynamicCrosshairState(
            int crosshairX,
            int crosshairY,
            int indicatorX,
            int indicatorY,
            int crosshairColor
    ) {
    }

    private static final Identifier CROSSHAIR_SPRITE = Identifier.withDefaultNamespace("hud/crosshair");
    private static final Identifier CROSSHAIR_ATTACK_INDICATOR_BACKGROUND_SPRITE =
            Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_background");
    private static final Identifier CROSSHAIR_ATTACK_INDICATOR_PROGRESS_SPRITE =
            Identifier.withDefaultNamespace("hud/crosshair_attack_indicator_progress");

    /**
     * NaN means there is no previous position, so the next computed state snaps to its target
     * instead of easing from a stale point.
     */
    private static float smoothedCrosshairX = Float.NaN;
    private static float smoothedCrosshairY = Float.NaN;
    /**
     * Holds the result of the last prepare call, or null when the first-person dynamic crosshair
     * did not apply or no state could be built; it keeps that value until the next prepare or
     * clear.
     */
    private static DynamicCrosshairState preparedFirstPersonCrosshair;

    private LegacyThirdPersonView() {
    }

    /**
     * Only the back third-person camera counts; the front-facing third-person camera returns
     * false.
     */
    public static boolean isFeatureActive(Minecraft minecraft) {
        return minecraft != null
                && minecraft.player != null
                && minecraft.options != null
                && minecraft.options.getCameraType() == CameraType.THIRD_PERSON_BACK;
    }

    /**
     * Needs a first-person camera type, and the camera-bone view must apply to the current camera
     * entity, which may differ from the player.
     */
    public static boolean shouldUseFirstPersonDynamicCrosshair(Minecraft minecraft) {
        return minecraft != null && minecraft.options != null
                && minecraft.options.getCameraType().isFirstPerson()
                && LegacyFirstPersonView.shouldApplyCameraBoneView(minecraft, minecraft.getCameraEntity(), false);
    }

    /**
     * The skew applies only to the local player's detached, non-mirrored back third-person camera,
     * and only when the config moves off its defaults by more than 0.0001. For example, distance
     * 1.00005 with rotation 0 gives false, while distance 1.2 gives true.
     */
    public static boolean shouldApplyCameraSkew(
            Minecraft minecraft,
            Entity player,
            boolean detached,
            boolean mirrored
    ) {
        // Declared here so the chained condition can assign it and then test it against null in
        // one expression.
        ModelConfig config;
        return minecraft != null
                && minecraft.options != null
                && minecraft.options.getCameraType() == CameraType.THIRD_PERSON_BACK
                && detached
                && !mirrored
                && player != null
                && isFeatureActive(minecraft)
                && player == minecraft.player
                && ((config = CsmClientRuntime.config()) != null)
                && (Math.abs(config.thirdPersonCameraDistance - 1.0f) > 0.0001f
                || Math.abs(config.thirdPersonCameraRotation) > 0.0001f);
    }

    public static float getCameraDistanceScale() {
        final ModelConfig config = CsmClientRuntime.config();
        return (config != null) ? config.thirdPersonCameraDistance : 1.0f;
    }

    public static float getCameraRotationDeg() {
        final ModelConfig config = CsmClientRuntime.config();
        return (config != null) ? config.thirdPersonCameraRotation : 0.0f;
    }

    /**
     * Mirrors the camera-distance rule: entity scale times its CAMERA_DISTANCE attribute, or 1
     * times 4 for a non-living entity, then the larger of that product and the living vehicle's. A
     * scale-1 player with distance 4 riding a scale-2 vehicle with distance 4 gives max(4, 8) = 8.
     */
    public static float resolveBaseCameraDistance(Entity entity) {
        float scale = 1.0f;
        float baseDistance = 4.0f;
        if (entity instanceof LivingEntity living) {
            scale = living.getScale();
            baseDistance = (float) living.getAttributeValue(Attributes.CAMERA_DISTANCE);
        }

        // Without a living vehicle these stay equal to the rider's values, so the max returns the
        // rider's own product.
        float vehicleScale = scale;
        float vehicleDistance = baseDistance;
        if (entity.isPassenger() && entity.getVehicle() instanceof LivingEntity livingVehicle) {
            vehicleScale = livingVehicle.getScale();
            vehicleDistance = (float) livingVehicle.getAttributeValue(Attributes.CAMERA_DISTANCE);
        }

        return Math.max(scale * baseDistance, vehicleScale * vehicleDistance);
    }

    public static void resetCrosshairSmoothing() {
        smoothedCrosshairX = Float.NaN;
        smoothedCrosshairY = Float.NaN;
    }

    /**
     * Computing the state also advances the shared smoothing, so this should run once per frame,
     * before getPreparedFirstPersonCrosshair is read.
     */
    public static void prepareFirstPersonDynamicCrosshair(GuiGraphics graphics, Minecraft minecraft) {
        preparedFirstPersonCrosshair = shouldUseFirstPersonDynamicCrosshair(minecraft)
                ? computeProjectedCrosshairState(graphics, minecraft)
                : null;
    }

    public static DynamicCrosshairState getPreparedFirstPersonCrosshair() {
        return preparedFirstPersonCrosshair;
    }

    public static void clearPreparedFirstPersonCrosshair() {
        preparedFirstPersonCrosshair = null;
    }

    /**
     * Resets smoothing when the GUI is hidden or the camera is not back third person, so returning
     * to that view snaps rather than sliding from an old spot.
     */
    public static void renderThirdPersonCrosshair(GuiGraphics graphics, Minecraft minecraft) {
        if (!shouldRenderCrosshair(minecraft) || !isFeatureActive(minecraft)) {
            resetCrosshairSmoothing();
            return;
        }

        renderProjectedCrosshair(graphics, minecraft);
    }

    /**
     * Takes the first-person path when the camera-bone view applies; otherwise it falls through to
     * the third-person path, which makes its own feature check.
     */
    public static void renderDynamicCrosshair(GuiGraphics graphics, Minecraft minecraft) {
        if (!shouldRenderCrosshair(minecraft)) {
            resetCrosshairSmoothing();
            return;
        }

        if (shouldUseFirstPersonDynamicCrosshair(minecraft)) {
            final DynamicCrosshairState state = computeProjectedCrosshairState(graphics, minecraft);
            if (state == null) {
                resetCrosshairSmoothing();
                return;
            }
            renderProjectedCrosshair(graphics, minecraft, state);
            return;
        }

        renderThirdPersonCrosshair(graphics, minecraft);
    }

    private static boolean shouldRenderCrosshair(Minecraft minecraft) {
        return minecraft != null
                && minecraft.options != null
                && !minecraft.options.hideGui;
    }

    private static void renderProjectedCrosshair(GuiGraphics graphics, Minecraft minecraft) {
        final DynamicCrosshairState state = computeProjectedCrosshairState(graphics, minecraft);
        if (state == null) {
            resetCrosshairSmoothing();
            return;
        }
        renderProjectedCrosshair(graphics, minecraft, state);
    }

    /**
     * Expects a state from computeProjectedCrosshairState; the indicator is drawn only when the
     * option is set to CROSSHAIR and the attack is not yet fully charged.
     */
    private static void renderProjectedCrosshair(
            GuiGraphics graphics,
            Minecraft minecraft,
            DynamicCrosshairState state
    ) {
        final LocalPlayer player = minecraft.player;
        if (player == null) {
            resetCrosshairSmoothing();
            return;
        }

        graphics.nextStratum();
        graphics.blitSprite(
                RenderPipelines.CROSSHAIR,
                CROSSHAIR_SPRITE,
                state.crosshairX(),
                state.crosshairY(),
                15,
                15,
                state.crosshairColor()
        );

        if (minecraft.options.attackIndicator().get() == AttackIndicatorStatus.CROSSHAIR) {
            final float attack = player.getAttackStrengthScale(0.0f);
            if (attack < 1.0f) {
                // Because attack is below 1 here, attack times 17 stays under 17, so progress is
                // at most 16, the sprite width; for example 0.5 gives (int) 8.5 = 8 pixels.
                final int progress = (int) (attack * 17.0f);
                graphics.blitSprite(
                        RenderPipelines.CROSSHAIR,
                        CROSSHAIR_ATTACK_INDICATOR_BACKGROUND_SPRITE,
                        state.indicatorX(),
                        state.indicatorY(),
                        16,
                        4
                );
                // Draws only the leftmost progress pixels of the 16x4 progress sprite, starting at
                // texture offset 0,0, over the background.
                graphics.blitSprite(
                        RenderPipelines.CROSSHAIR,
                        CROSSHAIR_ATTACK_INDICATOR_PROGRESS_SPRITE,
                        16,
                        4,
                        0,
                        0,
                        state.indicatorX(),
                        state.indicatorY(),
                        progress,
                        4
                );
            }
        }
    }

    /**
     * Starts at screen centre in white. For a non-miss hit it projects the hit location to
     * normalized coordinates, where x and y run from -1 to 1, and maps them to GUI pixels with y
     * flipped. For example, with a GUI width of 320, x = 0.5 gives 1.5 * 0.5 * 320 = 240. It
     * returns null only when there is no player or game renderer.
     */
    private static DynamicCrosshairState computeProjectedCrosshairState(GuiGraphics graphics, Minecraft minecraft) {
        final LocalPlayer player = minecraft.player;
        final GameRenderer gameRenderer = minecraft.gameRenderer;
        if (player == null || gameRenderer == null) {
            return null;
        }

        float targetX = graphics.guiWidth() * 0.5f;
        float targetY = graphics.guiHeight() * 0.5f;
        int crosshairColor = 0xFFFFFFFF;

        final HitResult hitResult = minecraft.hitResult;
        if (hitResult != null && hitResult.getType() != HitResult.Type.MISS) {
            final Vec3 projected = gameRenderer.projectPointToScreen(hitResult.getLocation());
            // The target moves only when the projection is finite and z is at most 1; otherwise
            // the crosshair stays centred while the hit colour still applies.
            if (Double.isFinite(projected.x) && Double.isFinite(projected.y) && projected.z <= 1.0) {
                targetX = (float) ((projected.x + 1.0) * 0.5 * graphics.guiWidth());
                targetY = (float) ((1.0 - projected.y) * 0.5 * graphics.guiHeight());
                // A margin of 7.5, half the sprite size, keeps the whole 15-pixel crosshair on
                // screen.
                targetX = Mth.clamp(targetX, 7.5f, graphics.guiWidth() - 7.5f);
                targetY = Mth.clamp(targetY, 7.5f, graphics.guiHeight() - 7.5f);
            }

            // Mobs tint the crosshair red and other entities green; block hits stay white.
            if (hitResult instanceof EntityHitResult entityHitResult) {
                crosshairColor = entityHitResult.getEntity() instanceof Mob
                        ? 0xFFFF3333
                        : 0xFF33FF66;
            }
        }

        // Either value being NaN, as after a reset, means there is no history, so both snap to the
        // target.
        if (!Float.isFinite(smoothedCrosshairX) || !Float.isFinite(smoothedCrosshairY)) {
            smoothedCrosshairX = targetX;
            smoothedCrosshairY = targetY;
        }
        // The partial tick, clamped to 0..1, sets what fraction of the remaining gap is closed
        // this frame; smoothed 100, target 140 and alpha 0.25 gives 110.
        final float alpha = Mth.clamp(minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false), 0.0f, 1.0f);
        smoothedCrosshairX += (targetX - smoothedCrosshairX) * alpha;
        smoothedCrosshairY += (targetY - smoothedCrosshairY) * alpha;

        // Converts the smoothed centre to top-left corners: 7.5 back for the 15-pixel sprite, 8
        // back for the 16-pixel-wide indicator, and 9 down, just below the crosshair's bottom edge
        // at +7.5.
        final int mainX = Mth.floor(smoothedCrosshairX - 7.5f);
        final int mainY = Mth.floor(smoothedCrosshairY - 7.5f);
        final int indicatorX = Mth.floor(smoothedCrosshairX - 8.0f);
        final int indicatorY = Mth.floor(smoothedCrosshairY + 9.0f);
        return new DynamicCrosshairState(mainX, mainY, indicatorX, indicatorY, crosshairColor);
    }
}
