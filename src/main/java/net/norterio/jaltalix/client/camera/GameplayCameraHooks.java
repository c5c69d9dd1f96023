/*
 * Rewrites the position and orientation of a camera, reached through the CameraAccess interface,
 * after it has been set up, using a partial tick to blend between ticks. applyCameraSetup runs
 * four passes in a fixed order, and any of them may overwrite what an earlier one wrote, so the
 * last pass that applies wins. The playback and sleep passes both describe the view as an eye, a
 * center and an up vector. applySampledCameraState turns that into a quaternion plus yaw and pitch
 * and records a snapshot with a rising serial. Static fields hold the snapshot, the serial and the
 * last diagnostic time, and throttled diagnostics are printed to standard output.
 */
package net.norterio.jaltalix.client.camera;

import java.util.Locale;

import net.norterio.jaltalix.client.playback.VmdPlaybackController;
import net.norterio.jaltalix.client.runtime.CsmGameplayPlaybackAccess;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GameplayCameraHooks
{
    /**
     * One second in nanoseconds, the minimum gap between diagnostic prints unless none has been
     * printed yet.
     */
    private static final long CAMERA_DIAG_INTERVAL_NANOS = 1_000_000_000L;
    /**
     * The four sleep offsets are local coordinates around the player. The eye sits 1.0 up and 2.3
     * behind, and the look target sits 0.35 up and 0.15 ahead.
     */
    private static final float SLEEP_CAMERA_VERTICAL_OFFSET = 1.0F;
    private static final float SLEEP_CAMERA_BACK_DISTANCE = 2.3F;
    private static final float SLEEP_CAMERA_TARGET_VERTICAL_OFFSET = 0.35F;
    private static final float SLEEP_CAMERA_TARGET_FORWARD_OFFSET = 0.15F;
    /**
     * Zero means no final diagnostic has been printed yet. Both log methods test this value, but
     * only logFinalCameraDiag updates it.
     */
    private static long lastFinalCameraDiagNanos = 0L;
    /**
     * Increases by one on every applySampledCameraState call, so readers can tell a fresh snapshot
     * from one they have already seen.
     */
    private static long gameplayCameraApplySerial = 0L;
    /**
     * Holds the last camera applied by the playback or sleep pass. It is set to null whenever the
     * playback pass does not apply, so a stale camera is not reported.
     */
    private static AppliedGameplayCameraSnapshot lastAppliedGameplayCameraSnapshot = null;

    /**
     * eye is the camera position read back after it was set, center is the target it was aimed at,
     * and rotation is the quaternion read back from the camera.
     */
    public record AppliedGameplayCameraSnapshot(long serial, Vec3 eye, Vec3 center, Quaternionf rotation, float partialTick)
    {
    }

    /**
     * Every read and write of the camera in this class goes through these methods. getMaxZoom and
     * applySampledCameraState rely on getPosition and getRotation returning the values just set.
     */
    public interface CameraAccess
    {
        float csm$getEyeHeight();

        float csm$getEyeHeightOld();

        Vec3 csm$getPosition();

        Vector3f csm$getForwards();

        Vector3f csm$getUp();

        Vector3f csm$getLeft();

        Quaternionf csm$getRotation();

        Level csm$getLevel();

        Entity csm$getEntity();

        void csm$setPosition(double x, double y, double z);

        void csm$setRotation(float yRot, float xRot);

        void csm$setAngles(float yRot, float xRot);

        void csm$setOrientation(Quaternionf rotation, Vector3f forwards, Vector3f up, Vector3f left, float yRot, float xRot);
    }

    private GameplayCameraHooks()
    {
    }

    /**
     * The order matters because each pass starts from whatever the previous pass left. The legacy
     * skew rebuilds the position from the entity, which overrides the first-person bone position.
     * The sleep pass runs last, so it overrides the playback camera and replaces its snapshot.
     */
    public static void applyCameraSetup(
        CameraAccess access,
        Minecraft minecraft,
        Entity focusedEntity,
        boolean detached,
        boolean mirrored,
        float partialTick
    )
    {
        applyFirstPersonBoneView(access, minecraft, focusedEntity, detached, partialTick);
        applyLegacyThirdPersonSkew(access, minecraft, focusedEntity, detached, mirrored, partialTick);
        applyGameplayPlaybackCamera(access, minecraft, focusedEntity, detached, mirrored, partialTick);
        applySleepThirdPersonCamera(access, minecraft, focusedEntity, detached, mirrored, partialTick);
    }

    public static boolean isGameplayPlaybackCameraActive()
    {
        VmdPlaybackController controller = CsmGameplayPlaybackAccess.controller();
        return controller != null && controller.isGameplayCameraPlaybackActive();
    }

    /**
     * Returns null when the caller should keep its normal field of view. That covers a view that
     * does not qualify, a missing controller, a null angle, and a NaN or infinite angle.
     */
    public static Float resolveGameplayPlaybackFov(Minecraft minecraft, Entity entity, float partialTick)
    {
        if (!shouldApplyGameplayPlaybackView(minecraft, entity))
        {
            return null;
        }

        VmdPlaybackController controller = CsmGameplayPlaybackAccess.controller();

        if (controller == null)
        {
            return null;
        }

        Float fovDegrees = controller.getPerspectiveFovDegrees(entity, partialTick);
        return fovDegrees != null && Float.isFinite(fovDegrees) ? fovDegrees : null;
    }

    public static Matrix4f resolveGameplayPlaybackProjection(Minecraft minecraft, Entity entity, float partialTick)
    {
        if (!shouldApplyGameplayPlaybackView(minecraft, entity))
        {
            return null;
        }

        VmdPlaybackController controller = CsmGameplayPlaybackAccess.controller();
        return controller == null ? null : controller.getOrthographicProjectionMatrix(minecraft, entity, partialTick);
    }

    /**
     * This is the shared gate for the playback view, FOV, projection and sleep camera. All of it
     * requires the back third-person mode and an entity that is the client's own player.
     */
    public static boolean shouldApplyGameplayPlaybackView(Minecraft minecraft, Entity entity)
    {
        return minecraft != null
            && minecraft.options != null
            && minecraft.options.getCameraType() == CameraType.THIRD_PERSON_BACK
            && entity == minecraft.player;
    }

    /**
     * Returns a new record with a copied quaternion, so a caller that mutates the rotation cannot
     * change the stored snapshot. The Vec3 values are passed as they are.
     */
    public static AppliedGameplayCameraSnapshot getLastAppliedGameplayCameraSnapshot()
    {
        return lastAppliedGameplayCameraSnapshot == null ? null : new AppliedGameplayCameraSnapshot(
            lastAppliedGameplayCameraSnapshot.serial(),
            lastAppliedGameplayCameraSnapshot.eye(),
            lastAppliedGameplayCameraSnapshot.center(),
            new Quaternionf(lastAppliedGameplayCameraSnapshot.rotation()),
            lastAppliedGameplayCameraSnapshot.partialTick()
        );
    }

    public static void clearLastAppliedGameplayCameraSnapshot()
    {
        GameplayCameraHooks.lastAppliedGameplayCameraSnapshot = null;
    }

    private static void applyFirstPersonBoneView(
        CameraAccess access,
        Minecraft minecraft,
        Entity focusedEntity,
        boolean detached,
        float partialTick
    )
    {
        // The position is replaced only when the bone view applies to a LocalPlayer and a position
        // can be resolved. Otherwise the camera is left unchanged.
        if (!LegacyFirstPersonView.shouldApplyCameraBoneView(minecraft, focusedEntity, detached)
            || !(focusedEntity instanceof LocalPlayer player))
        {
            return;
        }

        Vec3 cameraPosition = LegacyFirstPersonView.resolveCameraPosition(player, partialTick);

        if (cameraPosition != null)
        {
            access.csm$setPosition(cameraPosition.x, cameraPosition.y, cameraPosition.z);
        }
    }

    private static void applyLegacyThirdPersonSkew(
        CameraAccess access,
        Minecraft minecraft,
        Entity focusedEntity,
        boolean detached,
        boolean mirrored,
        float partialTick
    )
    {
        if (!LegacyThirdPersonView.shouldApplyCameraSkew(minecraft, focusedEntity, detached, mirrored))
        {
            return;
        }

        // The camera is first placed at the interpolated eye: feet position plus interpolated eye
        // height. getMaxZoom casts from the camera's current position, so it must be placed here
        // before any zoom is computed.
        float yaw = focusedEntity.getViewYRot(partialTick);
        float pitch = focusedEntity.getViewXRot(partialTick);
        double x = Mth.lerp(partialTick, focusedEntity.xo, focusedEntity.getX());
        double y = Mth.lerp(partialTick, focusedEntity.yo, focusedEntity.getY())
            + Mth.lerp(partialTick, access.csm$getEyeHeightOld(), access.csm$getEyeHeight());
        double z = Mth.lerp(partialTick, focusedEntity.zo, focusedEntity.getZ());
        access.csm$setPosition(x, y, z);
        access.csm$setRotation(yaw, pitch);

        float distance = LegacyThirdPersonView.resolveBaseCameraDistance(focusedEntity)
            * LegacyThirdPersonView.getCameraDistanceScale();
        // Unit vector pointing behind the view direction, used as the pull-back direction.
        Vec3 baseOffset = Vec3.directionFromRotation(pitch, yaw).scale(-1.0);
        float maxZoom = getMaxZoom(access, distance, baseOffset);
        Vec3 directOffset = baseOffset.scale(maxZoom);
        // Derives the camera offset from its interpolated eye position as a chain of vectors.
        // orbitCenter is the horizontal backward point at maxZoom. desiredOffset adds a horizontal
        // vector turned by the configured rotation to the direct offset, and the final offset is
        // their difference. For example, with pitch 0 and rotation 0, directOffset and orbitCenter
        // are both back*d, so desiredOffset is 2*back*d and swung is back*d, the plain pull-back.
        Vec3 orbitCenter = Vec3.directionFromRotation(0.0F, yaw).scale(-maxZoom);
        Vec3 desiredOffset = directOffset.add(Vec3.directionFromRotation(0.0F, yaw + LegacyThirdPersonView.getCameraRotationDeg()).scale(-maxZoom));
        Vec3 swung = desiredOffset.subtract(orbitCenter);
        float swungLength = (float)swung.length();
        // A near-zero swing would make normalize undefined, so the camera then stays at the eye.
        // Otherwise the second getMaxZoom clips the swing against blocks, starting from the eye.
        Vec3 adjusted = swungLength > 1.0E-4F
            ? swung.normalize().scale(getMaxZoom(access, swungLength, swung))
            : Vec3.ZERO;
        access.csm$setPosition(x + adjusted.x, y + adjusted.y, z + adjusted.z);
        access.csm$setRotation(yaw, pitch);
    }

    private static void applyGameplayPlaybackCamera(
        CameraAccess access,
        Minecraft minecraft,
        Entity focusedEntity,
        boolean detached,
        boolean mirrored,
        float partialTick
    )
    {
        // Any early exit also clears the snapshot, so getLastAppliedGameplayCameraSnapshot only
        // reports a camera that was actually applied.
        if (!shouldApplyGameplayPlaybackView(minecraft, focusedEntity) || !detached || mirrored)
        {
            clearLastAppliedGameplayCameraSnapshot();
            return;
        }

        VmdPlaybackController controller = CsmGameplayPlaybackAccess.controller();

        if (controller == null)
        {
            clearLastAppliedGameplayCameraSnapshot();
            return;
        }

        VmdPlaybackController.GameplayCameraState cameraState = controller.sampleWorldCamera(focusedEntity, partialTick);

        if (cameraState != null)
        {
            applySampledCameraState(access, cameraState, partialTick);
        }
        else
        {
            clearLastAppliedGameplayCameraSnapshot();
        }
    }

    private static void applySleepThirdPersonCamera(
        CameraAccess access,
        Minecraft minecraft,
        Entity focusedEntity,
        boolean detached,
        boolean mirrored,
        float partialTick
    )
    {
        if (!(focusedEntity instanceof LocalPlayer player)
            || !shouldApplyGameplayPlaybackView(minecraft, focusedEntity)
            || !detached
            || mirrored)
        {
            return;
        }

        Direction bedOrientation = player.getBedOrientation();
        // A non-null bed orientation alone counts as sleeping, even when neither the sleeping flag
        // nor the pose is set.
        boolean sleeping = player.isSleeping() || player.getPose() == Pose.SLEEPING || bedOrientation != null;

        if (!sleeping)
        {
            return;
        }

        VmdPlaybackController.GameplayCameraState cameraState = buildSleepThirdPersonCameraState(player, partialTick, bedOrientation);

        if (cameraState != null)
        {
            applySampledCameraState(access, cameraState, partialTick);
        }
    }

    /**
     * Builds a camera frame on the bed axis, with the player's interpolated position as origin.
     * The eye and center are local offsets mapped through left/up/forward. For example, when
     * toYRot is 0, basisForwardFromYaw(180) gives forward (0,0,1) and left (1,0,0). The eye is
     * then pos+(0,1,-2.3) and the center is pos+(0,0.35,0.15).
     */
    private static VmdPlaybackController.GameplayCameraState buildSleepThirdPersonCameraState(LocalPlayer player, float partialTick, Direction bedOrientation)
    {
        // Falls back to the player's own yaw when no bed orientation is known.
        Direction direction = bedOrientation != null ? bedOrientation : Direction.fromYRot(player.getYRot());
        Vec3 playerPosition = new Vec3(
            Mth.lerp(partialTick, player.xo, player.getX()),
            Mth.lerp(partialTick, player.yo, player.getY()),
            Mth.lerp(partialTick, player.zo, player.getZ())
        );

        Vec3 forward = basisForwardFromYaw(180.0F - direction.toYRot());

        if (forward.lengthSqr() < 1.0E-8)
        {
            forward = basisForwardFromYaw(180.0F - player.getYRot());
        }

        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        // Horizontal vector perpendicular to forward, computed as forward rotated a quarter turn
        // about the vertical axis.
        Vec3 left = new Vec3(forward.z, 0.0, -forward.x);
        Vector3f localCenter = new Vector3f(0.0F, SLEEP_CAMERA_TARGET_VERTICAL_OFFSET, SLEEP_CAMERA_TARGET_FORWARD_OFFSET);
        Vector3f localEye = new Vector3f(0.0F, SLEEP_CAMERA_VERTICAL_OFFSET, -SLEEP_CAMERA_BACK_DISTANCE);
        Vector3f localUp = new Vector3f(0.0F, 1.0F, 0.0F);

        Vec3 center = transformLocalPoint(playerPosition, left, up, forward, localCenter);
        Vec3 eye = transformLocalPoint(playerPosition, left, up, forward, localEye);
        Vector3f resolvedUp = transformLocalDirection(left, up, forward, localUp).normalize();

        // The fourth argument is NaN, and 70 degrees is passed in radians. The back distance
        // matches the local eye offset.
        return new VmdPlaybackController.GameplayCameraState(
            eye,
            center,
            resolvedUp,
            Float.NaN,
            org.joml.Math.toRadians(70.0F),
            true,
            SLEEP_CAMERA_BACK_DISTANCE
        );
    }

    /**
     * Requires eye and center to differ, and up not to be parallel to eye-to-center. Otherwise a
     * normalize or cross product yields NaN. left = up × forward and up is then recomputed as
     * forward × left, which makes the basis orthonormal even when state.up is tilted. For example,
     * forward (0,0,1) and up (0,1,0) give left (1,0,0) and up (0,1,0).
     */
    private static void applySampledCameraState(
        CameraAccess access,
        VmdPlaybackController.GameplayCameraState state,
        float partialTick
    )
    {
        Vec3 eye = state.eye();
        Vec3 center = state.center();
        Vector3f targetForward = new Vector3f((float)(center.x - eye.x), (float)(center.y - eye.y), (float)(center.z - eye.z)).normalize();
        Vector3f upVector = new Vector3f(state.up()).normalize();
        Vector3f left = new Vector3f(upVector).cross(targetForward).normalize();
        Vector3f up = new Vector3f(targetForward).cross(left).normalize();
        Quaternionf rotation = buildCameraRotation(targetForward, up, left);
        // Pitch is asin(-forward.y), so a forward vector with y = -0.5 gives pitch 30. Yaw is
        // atan2(-x, z), so forward (0,0,1) gives yaw 0 and forward (1,0,0) gives yaw -90.
        float appliedPitch = org.joml.Math.toDegrees(org.joml.Math.asin(-Mth.clamp(targetForward.y, -1.0F, 1.0F)));
        float appliedYaw = org.joml.Math.toDegrees(org.joml.Math.atan2(-targetForward.x, targetForward.z));
        // The camera state is captured before the write so the apply diagnostic can show the
        // change.
        Vec3 beforeEye = access.csm$getPosition();
        Quaternionf beforeRotation = new Quaternionf(access.csm$getRotation());
        access.csm$setPosition(eye.x, eye.y, eye.z);
        access.csm$setOrientation(rotation, targetForward, up, left, appliedYaw, appliedPitch);

        // The position, rotation and forward vector are read back from the camera rather than
        // reused from the inputs. The snapshot and diagnostics therefore show what the camera
        // actually holds after the setters ran.
        Vec3 appliedEye = access.csm$getPosition();
        Quaternionf appliedRotation = new Quaternionf(access.csm$getRotation());
        Vector3f appliedForward = new Vector3f(access.csm$getForwards()).normalize();
        long applySerial = ++GameplayCameraHooks.gameplayCameraApplySerial;
        GameplayCameraHooks.lastAppliedGameplayCameraSnapshot = new AppliedGameplayCameraSnapshot(
            applySerial,
            appliedEye,
            center,
            new Quaternionf(appliedRotation),
            partialTick
        );

        boolean suspicious = isSuspiciousCameraFacing(eye, center, targetForward, appliedRotation, appliedForward);
        // The apply diagnostic runs before the final one. The final diagnostic updates the shared
        // timestamp, so in the same call both see the same due state and print together.
        logGameplayCameraApplyDiag(
            beforeEye,
            beforeRotation,
            appliedEye,
            center,
            appliedRotation,
            targetForward,
            appliedForward,
            appliedYaw,
            appliedPitch,
            applySerial,
            partialTick,
            suspicious
        );
        logFinalCameraDiag(
            eye,
            center,
            targetForward,
            appliedRotation,
            appliedForward,
            appliedYaw,
            appliedPitch,
            applySerial,
            partialTick,
            suspicious
        );
    }

    /**
     * Maps a local (x, y, z) into world space as origin + left*x + up*y + forward*z, so local +z
     * points forward and +x points left.
     */
    private static Vec3 transformLocalPoint(Vec3 origin, Vec3 left, Vec3 up, Vec3 forward, Vector3f local)
    {
        return origin
            .add(left.scale(local.x))
            .add(up.scale(local.y))
            .add(forward.scale(local.z));
    }

    /**
     * Same mapping as transformLocalPoint without the origin, so it works for directions.
     */
    private static Vector3f transformLocalDirection(Vec3 left, Vec3 up, Vec3 forward, Vector3f local)
    {
        return new Vector3f(
            (float)(left.x * local.x + up.x * local.y + forward.x * local.z),
            (float)(left.y * local.x + up.y * local.y + forward.y * local.z),
            (float)(left.z * local.x + up.z * local.y + forward.z * local.z)
        );
    }

    /**
     * Returns a unit horizontal vector (sin(-yaw), 0, -cos(-yaw)) with yaw in degrees. Yaw 0 gives
     * (0,0,-1) and yaw 180 gives (0,0,1).
     */
    private static Vec3 basisForwardFromYaw(float yawDeg)
    {
        float rad = -yawDeg * ((float)Math.PI / 180F);
        return new Vec3(Mth.sin(rad), 0.0, -Mth.cos(rad));
    }

    /**
     * Returns 0 for a non-positive distance or when the camera has no level or entity. Otherwise
     * it returns the desired distance shortened to the nearest block hit.
     */
    private static float getMaxZoom(CameraAccess access, float desiredDistance, Vec3 offset)
    {
        if (desiredDistance <= 0.0F || access.csm$getLevel() == null || access.csm$getEntity() == null)
        {
            return 0.0F;
        }

        Vec3 normalizedOffset = offset.normalize();

        // Cast from the eight corners of a small box around the camera and keep the nearest hit.
        for (int i = 0; i < 8; ++i)
        {
            // Bits 0, 1 and 2 of i select -0.1 or +0.1 on x, y and z. For example, i = 5 (binary
            // 101) gives offsets (0.1, -0.1, 0.1). The eight values cover every corner exactly
            // once.
            float xOffset = (float)(((i & 1) << 1) - 1) * 0.1F;
            float yOffset = (float)(((i >> 1 & 1) << 1) - 1) * 0.1F;
            float zOffset = (float)(((i >> 2 & 1) << 1) - 1) * 0.1F;
            Vec3 start = access.csm$getPosition().add(xOffset, yOffset, zOffset);
            Vec3 end = start.add(normalizedOffset.scale(desiredDistance));
            HitResult hit = access.csm$getLevel().clip(
                new ClipContext(
                    start,
                    end,
                    ClipContext.Block.VISUAL,
                    ClipContext.Fluid.NONE,
                    access.csm$getEntity()
                )
            );

            if (hit.getType() != HitResult.Type.MISS)
            {
                // The distance is measured from the camera position, not from the corner the ray
                // started at. It only shrinks the result, so the smallest hit over all corners is
                // kept.
                float distanceSq = (float)hit.getLocation().distanceToSqr(access.csm$getPosition());

                if (distanceSq < desiredDistance * desiredDistance)
                {
                    desiredDistance = Mth.sqrt(distanceSq);
                }
            }
        }

        return desiredDistance;
    }

    private static String buildFinalCameraDiag(
        Vec3 eye,
        Vec3 center,
        Vector3f targetForward,
        Quaternionf appliedRotation,
        Vector3f appliedForward,
        float appliedYaw,
        float appliedPitch,
        long applySerial,
        float partialTick
    )
    {
        // Compares three forward vectors with the target. These are the one rebuilt from yaw and
        // pitch, the one from the applied quaternion, and the one the camera reports. Each gets a
        // dot product, an angle error, and the center's distance along and across that forward. A
        // negative forward distance means the center is behind the camera.
        Vector3f yawPitchForward = computeVanillaCameraForward(appliedYaw, appliedPitch);
        Vector3f quaternionForward = computeCameraForward(appliedRotation);
        Vec3 centerDelta = center.subtract(eye);
        double centerDistance = centerDelta.length();
        float yawPitchAlign = Mth.clamp(targetForward.dot(yawPitchForward), -1.0F, 1.0F);
        float quaternionAlign = Mth.clamp(targetForward.dot(quaternionForward), -1.0F, 1.0F);
        float appliedForwardAlign = Mth.clamp(targetForward.dot(appliedForward), -1.0F, 1.0F);
        double quaternionCenterForwardDistance = computeForwardDistance(centerDelta, quaternionForward);
        double appliedForwardCenterForwardDistance = computeForwardDistance(centerDelta, appliedForward);
        double quaternionCenterLateralError = computeLateralError(centerDelta, quaternionForward);
        double appliedForwardCenterLateralError = computeLateralError(centerDelta, appliedForward);
        return String.format(
            Locale.ROOT,
            "[JaltaLix] Final camera aim diag: applySerial=%d partialTick=%.4f eye=%s center=%s delta=%s dist=%.4f targetForward=%s appliedYaw=%.4f appliedPitch=%.4f yawPitchForward=%s yawPitchAlignDot=%.6f yawPitchErrorDeg=%.6f quatForward=%s quatAlignDot=%.6f quatErrorDeg=%.6f quatCenterForwardDist=%.6f quatCenterLateralErr=%.6f quatCenterBehind=%s fieldForward=%s fieldAlignDot=%.6f fieldErrorDeg=%.6f fieldCenterForwardDist=%.6f fieldCenterLateralErr=%.6f fieldCenterBehind=%s",
            applySerial,
            partialTick,
            formatVec3(eye),
            formatVec3(center),
            formatVec3(centerDelta),
            centerDistance,
            formatVector3f(targetForward),
            appliedYaw,
            appliedPitch,
            formatVector3f(yawPitchForward),
            yawPitchAlign,
            computeAlignErrorDeg(yawPitchAlign),
            formatVector3f(quaternionForward),
            quaternionAlign,
            computeAlignErrorDeg(quaternionAlign),
            quaternionCenterForwardDistance,
            quaternionCenterLateralError,
            quaternionCenterForwardDistance < 0.0,
            formatVector3f(appliedForward),
            appliedForwardAlign,
            computeAlignErrorDeg(appliedForwardAlign),
            appliedForwardCenterForwardDistance,
            appliedForwardCenterLateralError,
            appliedForwardCenterForwardDistance < 0.0
        );
    }

    private static void logFinalCameraDiag(
        Vec3 eye,
        Vec3 center,
        Vector3f targetForward,
        Quaternionf appliedRotation,
        Vector3f appliedForward,
        float appliedYaw,
        float appliedPitch,
        long applySerial,
        float partialTick,
        boolean suspicious
    )
    {
        long now = System.nanoTime();

        // Updating the timestamp only after a print keeps both diagnostics at no more than one
        // print per interval.
        if (!isCameraDiagDue(now, suspicious))
        {
            return;
        }

        GameplayCameraHooks.lastFinalCameraDiagNanos = now;
        System.out.println(buildFinalCameraDiag(
            eye,
            center,
            targetForward,
            appliedRotation,
            appliedForward,
            appliedYaw,
            appliedPitch,
            applySerial,
            partialTick
        ));
    }

    private static void logGameplayCameraApplyDiag(
        Vec3 beforeEye,
        Quaternionf beforeRotation,
        Vec3 appliedEye,
        Vec3 targetCenter,
        Quaternionf appliedRotation,
        Vector3f targetForward,
        Vector3f fieldForward,
        float appliedYaw,
        float appliedPitch,
        long applySerial,
        float partialTick,
        boolean suspicious
    )
    {
        // Only checks the shared timestamp and never updates it; logFinalCameraDiag does that
        // right after.
        if (!isCameraDiagDue(System.nanoTime(), suspicious))
        {
            return;
        }

        Vector3f quaternionForward = computeCameraForward(appliedRotation);
        Vec3 centerDelta = targetCenter.subtract(appliedEye);
        // A negative projection of center-minus-eye on a forward vector means the aim point lies
        // behind that forward, which is reported as CenterBehind.
        double centerForwardDistance = computeForwardDistance(centerDelta, quaternionForward);
        double fieldCenterForwardDistance = computeForwardDistance(centerDelta, fieldForward);
        float targetForwardDot = Mth.clamp(targetForward.dot(quaternionForward), -1.0F, 1.0F);
        float fieldForwardDot = Mth.clamp(targetForward.dot(fieldForward), -1.0F, 1.0F);
        System.out.println(String.format(
            Locale.ROOT,
            "[JaltaLix] Gameplay camera apply diag: applySerial=%d partialTick=%.4f beforeEye=%s beforeRot=%s afterEye=%s center=%s afterRot=%s targetForward=%s quatForward=%s quatAlignDot=%.6f quatCenterBehind=%s fieldForward=%s fieldAlignDot=%.6f fieldCenterBehind=%s appliedYaw=%.4f appliedPitch=%.4f",
            applySerial,
            partialTick,
            formatVec3(beforeEye),
            formatQuat(beforeRotation),
            formatVec3(appliedEye),
            formatVec3(targetCenter),
            formatQuat(appliedRotation),
            formatVector3f(targetForward),
            formatVector3f(quaternionForward),
            targetForwardDot,
            centerForwardDistance < 0.0,
            formatVector3f(fieldForward),
            fieldForwardDot,
            fieldCenterForwardDistance < 0.0,
            appliedYaw,
            appliedPitch
        ));
    }

    /**
     * Due on the very first call, while the timestamp is still zero, or once a full second has
     * passed since the last final print.
     */
    private static boolean isCameraDiagDue(long now, boolean suspicious)
    {
        return lastFinalCameraDiagNanos == 0L
            || now - lastFinalCameraDiagNanos >= CAMERA_DIAG_INTERVAL_NANOS;
    }

    /**
     * True if either the quaternion's forward or the camera's forward puts the center behind the
     * camera, or points more than 90 degrees away from the target forward.
     */
    private static boolean isSuspiciousCameraFacing(
        Vec3 eye,
        Vec3 center,
        Vector3f targetForward,
        Quaternionf appliedRotation,
        Vector3f fieldForward
    )
    {
        Vec3 centerDelta = center.subtract(eye);
        Vector3f appliedForward = computeCameraForward(appliedRotation);
        float targetForwardDot = Mth.clamp(targetForward.dot(appliedForward), -1.0F, 1.0F);
        float fieldForwardDot = Mth.clamp(targetForward.dot(fieldForward), -1.0F, 1.0F);
        return computeForwardDistance(centerDelta, appliedForward) < 0.0
            || computeForwardDistance(centerDelta, fieldForward) < 0.0
            || targetForwardDot < 0.0F
            || fieldForwardDot < 0.0F;
    }

    /**
     * Converts a dot product between unit vectors to an angle in degrees. For example, a dot of
     * 0.5 gives 60. The clamp keeps acos defined when rounding pushes the value just past ±1.
     */
    private static float computeAlignErrorDeg(float dot)
    {
        return (float)Math.toDegrees(Math.acos(Mth.clamp(dot, -1.0F, 1.0F)));
    }

    private static double computeForwardDistance(Vec3 delta, Vector3f forward)
    {
        return delta.x * forward.x + delta.y * forward.y + delta.z * forward.z;
    }

    /**
     * Perpendicular distance of delta from the forward line. For example, delta (3,0,4) and
     * forward (0,0,1) give a forward distance of 4 and an error of sqrt(25-16) = 3. Negative
     * differences from rounding are clamped to 0 before the square root.
     */
    private static double computeLateralError(Vec3 delta, Vector3f forward)
    {
        double forwardDistance = computeForwardDistance(delta, forward);
        return Math.sqrt(Math.max(delta.lengthSqr() - forwardDistance * forwardDistance, 0.0));
    }

    /**
     * Rebuilds the rotation that plain yaw and pitch would give: a turn of 180 minus yaw about Y,
     * then minus pitch about X, in radians. For example, yaw 0 and pitch 0 turn (0,0,-1) by 180
     * degrees about Y to (0,0,1). That matches the forward that applySampledCameraState pairs with
     * yaw 0.
     */
    private static Vector3f computeVanillaCameraForward(float appliedYaw, float appliedPitch)
    {
        return computeCameraForward(new Quaternionf().rotationYXZ(
            (float)Math.PI - appliedYaw * ((float)Math.PI / 180F),
            -appliedPitch * ((float)Math.PI / 180F),
            0.0F
        ));
    }

    /**
     * The camera looks along local -Z, so forward is (0,0,-1) rotated by the quaternion.
     */
    private static Vector3f computeCameraForward(Quaternionf appliedRotation)
    {
        return new Vector3f(0.0F, 0.0F, -1.0F).rotate(appliedRotation).normalize();
    }

    private static Quaternionf buildCameraRotation(Vector3f forward, Vector3f up, Vector3f left)
    {
        // The nine-argument JOML Matrix3f constructor fills columns, so the columns are -left, up
        // and -forward. The rotation sends local -Z to forward, which matches
        // computeCameraForward. setFromNormalized expects orthonormal columns, which the cross
        // products in applySampledCameraState provide.
        Vector3f negatedLeft = new Vector3f(left).negate();
        Vector3f negatedForward = new Vector3f(forward).negate();
        Matrix3f basis = new Matrix3f(
            negatedLeft.x, negatedLeft.y, negatedLeft.z,
            up.x, up.y, up.z,
            negatedForward.x, negatedForward.y, negatedForward.z
        );

        return new Quaternionf().setFromNormalized(basis).normalize();
    }

    private static String formatVec3(Vec3 value)
    {
        // Locale.ROOT keeps a dot as the decimal separator, so the log output is the same in every
        // locale.
        return String.format(Locale.ROOT, "(%.4f, %.4f, %.4f)", value.x, value.y, value.z);
    }

    private static String formatVector3f(Vector3f value)
    {
        return String.format(Locale.ROOT, "(%.4f, %.4f, %.4f)", value.x, value.y, value.z);
    }

    private static String formatQuat(Quaternionf value)
    {
        return String.format(Locale.ROOT, "(%.4f, %.4f, %.4f, %.4f)", value.x, value.y, value.z, value.w);
    }
}
