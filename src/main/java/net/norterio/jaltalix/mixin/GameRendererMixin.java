/*
 * Hooks GameRenderer so GameplayCameraHooks can take over the field of view, the world projection
 * and the extracted camera render state while gameplay playback applies. It also lets the
 * first-person hand pass run with the HUD hidden while LegacyFirstPersonView is active. After
 * extractCamera, the last applied camera snapshot from GameplayCameraHooks is copied into
 * levelRenderState. The renderLevel call then receives the hook's projection in place of
 * vanilla's. Hand projection diagnostics are logged at most once per second, using static
 * timestamps shared by all instances.
 */
package net.norterio.jaltalix.mixin;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.systems.RenderSystem;

import jaltalix.RenderDiagnosticsLogger;

import net.norterio.jaltalix.client.camera.GameplayCameraHooks;
import net.norterio.jaltalix.client.camera.LegacyFirstPersonView;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PerspectiveProjectionMatrixBuffer;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    /**
     * In its own frame the camera looks down -Z. Rotating that axis by the quaternion gives the
     * world-space forward direction.
     */
    private static Vector3f computeCameraForward(Quaternionf rotation) {
        return new Vector3f(0.0f, 0.0f, -1.0f).rotate(rotation).normalize();
    }

    /**
     * This is a dot product, which equals the distance along forward only when cameraForward has
     * unit length.
     */
    private static double computeForwardDistance(Vec3 worldPos, Vector3f cameraForward) {
        return worldPos.x * cameraForward.x + worldPos.y * cameraForward.y + worldPos.z * cameraForward.z;
    }

    /**
     * The perpendicular distance from the forward axis, found by Pythagoras and clamped at zero
     * against rounding. For example, position (3,4,0) with forward (1,0,0) gives forward 3 and
     * lateral sqrt(25 - 9) = 4.
     */
    private static double computeLateralError(Vec3 worldPos, Vector3f cameraForward) {
        double forward = computeForwardDistance(worldPos, cameraForward);
        return Math.sqrt(Math.max(worldPos.lengthSqr() - forward * forward, 0.0D));
    }

    /**
     * Both intervals are one second in nanoseconds. A timestamp of 0 means nothing has been logged
     * yet.
     */
    private static final long HAND_PROJECTION_DIAG_INTERVAL_NANOS = 1_000_000_000L;
    private static final long CAMERA_READ_DIAG_INTERVAL_NANOS = 1_000_000_000L;
    private static long lastHandProjectionDiagNanos = 0L;
    private static long lastCameraReadDiagNanos = 0L;

    @Shadow @Final Minecraft minecraft;
    @Shadow @Final private Camera mainCamera;
    @Shadow @Final private LevelRenderState levelRenderState;
    @Shadow @Final private PerspectiveProjectionMatrixBuffer levelProjectionMatrixBuffer;

    /**
     * Replaces the hideGui read inside renderItemInHand. Returning false while the legacy
     * first-person feature is active makes the hand pass run even with the HUD hidden.
     */
    @Redirect(
        method = "renderItemInHand",
        at = @At(value = "FIELD", target = "Lnet/minecraft/client/Options;hideGui:Z")
    )
    private boolean csm$allowFirstPersonHandPassWhenHudHidden(Options options) {
        if (LegacyFirstPersonView.isFeatureActive(minecraft)) {
            return false;
        }

        return options.hideGui;
    }

    @Inject(method = "getFov", at = @At("HEAD"), cancellable = true)
    private void csm$overrideGameplayPlaybackFov(Camera camera,
                                                 float partialTicks,
                                                 boolean useFovSetting,
                                                 CallbackInfoReturnable<Float> cir) {
        // A null or non-finite playback FOV leaves the return value unset, so vanilla computes the
        // FOV.
        Float playbackFov = GameplayCameraHooks.resolveGameplayPlaybackFov(minecraft, camera.entity(), partialTicks);
        if (playbackFov != null && Float.isFinite(playbackFov)) {
            cir.setReturnValue(playbackFov);
        }
    }

    @ModifyArgs(
        method = "renderLevel",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/renderer/LevelRenderer;renderLevel(Lcom/mojang/blaze3d/resource/GraphicsResourceAllocator;Lnet/minecraft/client/DeltaTracker;ZLnet/minecraft/client/Camera;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;Lorg/joml/Vector4f;Z)V"
        )
    )
    private void csm$overrideGameplayPlaybackWorldProjection(Args args) {
        // The main camera's partial tick is preferred, with the delta tracker used only when there
        // is no main camera.
        float partialTick = mainCamera != null
            ? mainCamera.getPartialTickTime()
            : minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        Matrix4f gameplayProjection = GameplayCameraHooks.resolveGameplayPlaybackProjection(minecraft,
            minecraft.getCameraEntity(),
            partialTick);
        if (gameplayProjection == null) {
            return;
        }

        // Two separate copies keep later changes to one argument from reaching the other or the
        // hook's matrix.
        Matrix4f worldProjection = new Matrix4f(gameplayProjection);
        Matrix4f terrainFogProjection = new Matrix4f(gameplayProjection);
        // The global projection is also switched to the playback matrix, tagged as orthographic,
        // so it matches what renderLevel receives.
        RenderSystem.setProjectionMatrix(levelProjectionMatrixBuffer.getBuffer(worldProjection), ProjectionType.ORTHOGRAPHIC);
        // In the target descriptor, arguments 4 to 6 are the three Matrix4f parameters. Only 5 and
        // 6 are replaced, and argument 4 keeps vanilla's matrix.
        args.set(5, worldProjection);
        args.set(6, terrainFogProjection);
    }

    @Inject(method = "extractCamera", at = @At("TAIL"))
    private void csm$syncGameplayPlaybackCameraRenderState(float partialTicks, CallbackInfo ci) {
        if (!GameplayCameraHooks.isGameplayPlaybackCameraActive()) {
            return;
        }

        // When playback is active but its view should not apply, the stored snapshot is cleared so
        // a stale one is not copied later.
        if (!GameplayCameraHooks.shouldApplyGameplayPlaybackView(minecraft, minecraft.getCameraEntity())) {
            GameplayCameraHooks.clearLastAppliedGameplayCameraSnapshot();
            return;
        }

        GameplayCameraHooks.AppliedGameplayCameraSnapshot snapshot = GameplayCameraHooks.getLastAppliedGameplayCameraSnapshot();
        if (snapshot == null) {
            return;
        }

        // The snapshot eye supplies the position, block position and entity position. The rotation
        // is copied into a new quaternion so later changes to the snapshot do not reach the render
        // state.
        CameraRenderState cameraState = levelRenderState.cameraRenderState;
        cameraState.pos = snapshot.eye();
        cameraState.blockPos = BlockPos.containing(snapshot.eye());
        cameraState.entityPos = snapshot.eye();
        cameraState.orientation = new org.joml.Quaternionf(snapshot.rotation());
    }

    @Inject(method = "extractCamera", at = @At("TAIL"))
    private void csm$logCameraReadPoint(float partialTicks, CallbackInfo ci) {
    }

    @Inject(method = "renderItemInHand", at = @At("HEAD"))
    private void csm$logHandProjectionInput(float partialTicks, boolean firstPerson, Matrix4f projectionMatrix, CallbackInfo ci) {
        // The first call always logs because the timestamp starts at 0. After a log at time t, a
        // call at t + 0.4 s is skipped and one at t + 1.2 s logs.
        long nowNanos = System.nanoTime();
        if (lastHandProjectionDiagNanos != 0L
                && nowNanos - lastHandProjectionDiagNanos < HAND_PROJECTION_DIAG_INTERVAL_NANOS) {
            return;
        }
        lastHandProjectionDiagNanos = nowNanos;

        // The logger receives copies and an inverse, so neither the camera rotation nor the live
        // projection matrix is changed.
        Quaternionf cameraRotation = new Quaternionf(mainCamera.rotation());
        Matrix4f projectionCopy = new Matrix4f(projectionMatrix);
        Matrix4f inverseProjection = new Matrix4f(projectionMatrix).invert();
        RenderDiagnosticsLogger.log(partialTicks, firstPerson, cameraRotation, projectionCopy, inverseProjection, nowNanos);
    }

}
