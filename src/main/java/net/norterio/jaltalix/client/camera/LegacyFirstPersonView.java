/*
 * Decides whether the first-person custom-model mode applies, places the camera at the model's
 * camera bone, and draws the model in first person. The camera bone is found by name in the
 * model's part list and wrapped in a single BoneDescriptor, which is cached in static fields keyed
 * by the normalized model path. Its pose is computed from either the live graph pipeline's bone
 * buffer or the model's own buffers, then scaled and added to the player's interpolated position.
 * Rendering builds a camera-relative pose stack, temporarily overrides the world renderer's
 * matrix, tick progress and rendering flag, and restores them afterwards.
 */
package net.norterio.jaltalix.client.camera;

import com.mmd.jni.nativebridge.DataFlowBridge;
import com.mmd.ngengine.nodes.model.PmxSkelHandle;
import com.mojang.blaze3d.vertex.PoseStack;

import jaltalix.BindTransform;
import jaltalix.BonePose;
import jaltalix.BoneDescriptor;
import jaltalix.CameraAttachmentRuntime;
import jaltalix.CsmModelHandle;
import jaltalix.DebugLog;
import jaltalix.FacingRotation;
import jaltalix.ModelAdapter;
import jaltalix.ModelConfig;
import jaltalix.PartList;
import jaltalix.RenderDiagnosticsLogger;
import jaltalix.WorldRendererContext;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.norterio.jaltalix.client.runtime.CsmClientPlayerStateCoordinator;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.norterio.jaltalix.client.runtime.CsmWorldRendererAccess;
import net.norterio.jaltalix.core.GraphPipelineManager;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * First-person rendering of the custom model and camera placement driven by the
 * model's camera bone.
 */
public final class LegacyFirstPersonView {
    /**
     * Fixed labels used as the key and both path fields of the camera BoneDescriptor; the real
     * model path is only used to locate the part list and is passed separately to computePoses.
     */
    private static final String CAMERA_ATTACHMENT_KEY = "__csm_first_person_camera__";
    private static final String CAMERA_ATTACHMENT_MODEL_PATH = "__csm_builtin_camera__";

    /**
     * Native pointers and bone count of the bone buffer the camera pose is read from; liveSource
     * is true for the graph pipeline's skeleton and false for the model's own buffers, and is only
     * used in the log message.
     */
    record CameraBonePoseSource(
        long pmxPtr,
        long bonesPtr,
        int boneCount,
        boolean liveSource
    ) {}

    /**
     * One runtime instance is shared by every camera pose computation.
     */
    private static final CameraAttachmentRuntime CAMERA_ATTACHMENT_RUNTIME = new CameraAttachmentRuntime();
    /**
     * Starts empty, and a blank normalized path returns null before the comparison, so the empty
     * value never counts as a cache hit.
     */
    private static String cachedCameraDescriptorModelPath = "";
    /**
     * Null here with a matching cached path means the lookup already ran and found no camera bone,
     * so that answer is reused without reloading the part list.
     */
    private static BoneDescriptor cachedCameraDescriptor;
    private static PartList.PartEntry cachedCameraBoneInfo;
    /**
     * Stays null when the camera bone's parent index is outside the part list.
     */
    private static PartList.PartEntry cachedCameraParentBoneInfo;

    private LegacyFirstPersonView() {}

    /**
     * True only when a player and options exist, the view is first person, the camera entity is
     * the player itself, the player is not sleeping, the config enables firstPerson, and both a
     * model handle and a world renderer context are available.
     */
    public static boolean isFeatureActive(Minecraft minecraft) {
        if (minecraft == null || minecraft.player == null || minecraft.options == null) {
            return false;
        }
        if (!minecraft.options.getCameraType().isFirstPerson()) {
            return false;
        }
        if (minecraft.getCameraEntity() != minecraft.player || minecraft.player.isSleeping()) {
            return false;
        }
        ModelConfig config = CsmClientRuntime.config();
        CsmModelHandle model = CsmClientRuntime.model();
        WorldRendererContext worldRenderer = CsmWorldRendererAccess.current();
        return config != null && config.firstPerson && model != null && worldRenderer != null;
    }

    public static boolean shouldApplyCameraBoneView(Minecraft minecraft, Entity entity, boolean detached) {
        // Returns true only for the local player when the camera is not detached, the feature is
        // active, the camera is ready, and the model has a camera bone. Callers use this to decide
        // whether to place the camera at the bone.
        if (detached || !(entity instanceof LocalPlayer) || entity != minecraft.player || !isFeatureActive(minecraft)) {
            return false;
        }
        CsmModelHandle model = CsmClientRuntime.model();
        if (model == null || !model.cameraReady) {
            return false;
        }
        // The first call for a new model path reads its part list from disk; later calls for the
        // same path are answered from the cache.
        String modelPath = ModelAdapter.instance.getModelName();
        return resolveCameraDescriptor(modelPath) != null;
    }

    /**
     * Returns null whenever the feature, renderer, bone buffers or camera pose are unavailable;
     * otherwise the result is the player position plus the bone pose scaled by the renderer scale,
     * e.g. pose (0, 16, 1) at scale 0.1 gives an offset of (0, 1.6, 0.1).
     */
    public static Vec3 resolveCameraPosition(LocalPlayer player, float partialTick) {
        if (!isFeatureActive(Minecraft.getInstance()) || player == null) {
            return null;
        }

        CsmModelHandle model = CsmClientRuntime.model();
        WorldRendererContext worldRenderer = CsmWorldRendererAccess.current();
        if (model == null || worldRenderer == null) {
            return null;
        }

        // Runs before the pose source is chosen, so the bone buffers are sampled only after the
        // frame has been prepared.
        worldRenderer.prepareFrame();

        CameraBonePoseSource poseSource = resolveCameraBonePoseSource(model);
        if (poseSource == null) {
            return null;
        }

        String modelPath = ModelAdapter.instance.getModelName();
        BonePose pose = resolveCameraPose(poseSource, modelPath);
        if (pose == null) {
            return null;
        }

        double scale = worldRenderer.getScale();
        Vec3 playerPos = player.getPosition(partialTick);
        Vec3 cameraOffset = new Vec3(pose.x * scale, pose.y * scale, pose.z * scale);
        Vec3 cameraPos = playerPos.add(cameraOffset);
        long renderFrameSerial = CsmClientRuntime.renderFrameSerial();
        // The message adds a raw bone-buffer comparison from describeDirectCameraBoneSample, so
        // the computed pose can be checked against the bone's world, local and rest positions.
        DebugLog.logOnce(
            "fp_camera_pose_resolve",
            () -> "[JaltaLix] FP camera pose resolve: source="
                + (poseSource.liveSource() ? "LIVE_GRAPH" : "MODEL_STATIC")
                + " boneCount=" + poseSource.boneCount()
                + " renderFrameSerial=" + renderFrameSerial
                + " tickedFrameSerial=" + worldRenderer.getTickedFrameSerial()
                + " poseTxTyTz=" + DebugLog.formatVec3(pose.x, pose.y, pose.z)
                + " scale=" + DebugLog.formatFloat((float) scale)
                + " playerPos=" + DebugLog.formatVec3(playerPos.x, playerPos.y, playerPos.z)
                + " cameraOffset=" + DebugLog.formatVec3(cameraOffset.x, cameraOffset.y, cameraOffset.z)
                + " resolvedCameraPos=" + DebugLog.formatVec3(cameraPos.x, cameraPos.y, cameraPos.z)
                + describeDirectCameraBoneSample(poseSource, modelPath, pose)
        );
        return cameraPos;
    }

    /**
     * Returns whether submitAvatar drew anything; returns false without drawing when the feature
     * is off, the camera is missing or not attached to this player, or the player is invisible in
     * any of the three checked ways.
     */
    public static boolean renderFirstPersonModel(
        PoseStack poseStack,
        SubmitNodeCollector collector,
        float partialTick,
        LocalPlayer player,
        int light
    ) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!isFeatureActive(minecraft) || poseStack == null || player == null || minecraft.gameRenderer == null) {
            return false;
        }

        WorldRendererContext worldRenderer = CsmWorldRendererAccess.current();
        Camera camera = minecraft.gameRenderer.getMainCamera();
        if (worldRenderer == null || camera == null || camera.entity() != player) {
            return false;
        }

        AvatarRenderer renderer = minecraft.getEntityRenderDispatcher().getPlayerRenderer(player);
        AvatarRenderState renderState = renderer.createRenderState();
        renderer.extractRenderState(player, renderState, partialTick);

        if (renderState.isInvisible || renderState.isInvisibleToPlayer || player.isInvisible()) {
            return false;
        }

        // A fresh stack is used instead of the caller's, translated by entity position minus
        // camera position plus the render offset, so the model sits in camera-relative space; e.g.
        // entity x 100.5, camera x 100.2 and offset 0 give x 0.3.
        PoseStack localPoseStack = new PoseStack();
        Vec3 cameraPosition = camera.position();
        Vec3 renderOffset = renderer.getRenderOffset(renderState);
        localPoseStack.translate(
            (float) (renderState.x - cameraPosition.x + renderOffset.x),
            (float) (renderState.y - cameraPosition.y + renderOffset.y),
            (float) (renderState.z - cameraPosition.z + renderOffset.z)
        );

        // Lifts a crouching model by two sixteenths of its scale, e.g. scale 1.0 gives 0.125.
        if (renderState.isCrouching) {
            localPoseStack.translate(0.0F, (renderState.scale * 2.0F) / 16.0F, 0.0F);
        }

        float bodyRot = renderState.bodyRot;
        CsmClientPlayerStateCoordinator.applyEntityStateTransform(localPoseStack, renderState.id, bodyRot);
        Quaternionf cameraRotation = resolveFirstPersonRenderOrientation(camera);
        // The matrices are copied so the logger works on snapshots rather than the live pose
        // stacks.
        RenderDiagnosticsLogger.logFrame(
            partialTick,
            player,
            new Matrix4f(poseStack.last().pose()),
            new Matrix4f(localPoseStack.last().pose()),
            cameraPosition,
            cameraRotation,
            bodyRot
        );

        // The saved values are restored in the finally block even when submitAvatar throws, so the
        // temporary null matrix, zero tick progress and rendering flag never outlive this call.
        Matrix4f previousMatrix = worldRenderer.getSavedMatrix();
        float previousTickProgress = worldRenderer.getSavedTickProgress();
        boolean previousRenderingState = worldRenderer.isRendering();
        try {
            worldRenderer.setMatrix(null);
            worldRenderer.setTickProgress(0.0f);
            worldRenderer.setRendering(true);
            boolean rendered = worldRenderer.submitAvatar(
                localPoseStack,
                cameraRotation,
                light,
                bodyRot,
                renderState,
                collector,
                renderer,
                true
            );
            // Queued features are flushed only when the avatar was actually submitted.
            if (rendered) {
                renderQueuedFirstPersonFeatures(poseStack, player, partialTick, minecraft);
            }
            return rendered;
        } finally {
            worldRenderer.setMatrix(previousMatrix);
            worldRenderer.setTickProgress(previousTickProgress);
            worldRenderer.setRendering(previousRenderingState);
        }
    }

    /**
     * Renders every queued feature and then ends the buffer source batch, so pending first-person
     * geometry is drawn at this point instead of later in the frame.
     */
    private static void renderQueuedFirstPersonFeatures(
        PoseStack poseStack,
        LocalPlayer player,
        float partialTick,
        Minecraft minecraft
    ) {
        if (poseStack == null || player == null || minecraft == null || minecraft.gameRenderer == null) {
            return;
        }

        minecraft.gameRenderer.getFeatureRenderDispatcher().renderAllFeatures();
        minecraft.renderBuffers().bufferSource().endBatch();
    }

    /**
     * Returns a copy, so later changes to the returned quaternion leave the camera's own rotation
     * untouched.
     */
    private static Quaternionf resolveFirstPersonRenderOrientation(Camera camera) {
        return new Quaternionf(camera.rotation());
    }

    /**
     * Prefers the graph pipeline's current skeleton when the pipeline is active, the handle is
     * valid, both pointers are non-zero and its buffer reports a positive bone count; otherwise it
     * falls back to the model's static buffers, and returns null if neither qualifies.
     */
    private static CameraBonePoseSource resolveCameraBonePoseSource(CsmModelHandle model) {
        GraphPipelineManager graphPipeline = CsmClientRuntime.graphPipeline();
        if (graphPipeline != null && graphPipeline.isActive()) {
            PmxSkelHandle handle = graphPipeline.getCurrentPmxSkelHandle();
            if (handle != null && handle.isValid() && handle.getPmxPtr() != 0L && handle.getBonesPtr() != 0L) {
                int boneCount = DataFlowBridge.dfBoneBufferCount(handle.getBonesPtr());
                if (boneCount > 0) {
                    return new CameraBonePoseSource(handle.getPmxPtr(), handle.getBonesPtr(), boneCount, true);
                }
            }
        }

        if (model != null && model.pmxPtr != 0L && model.bonesPtr != 0L && model.boneCount > 0) {
            return new CameraBonePoseSource(model.pmxPtr, model.bonesPtr, model.boneCount, false);
        }
        return null;
    }

    /**
     * Computes poses for a one-element descriptor list, so the first pose, when present, is the
     * camera bone's; an empty result yields null.
     */
    private static BonePose resolveCameraPose(CameraBonePoseSource poseSource, String modelPath) {
        BoneDescriptor descriptor = resolveCameraDescriptor(modelPath);
        if (descriptor == null || poseSource == null) {
            return null;
        }

        List<BonePose> poses = CAMERA_ATTACHMENT_RUNTIME.computePoses(
            poseSource.pmxPtr(),
            poseSource.bonesPtr(),
            modelPath,
            List.of(descriptor)
        );
        if (poses.isEmpty()) {
            return null;
        }
        return poses.getFirst();
    }

    /**
     * Builds a diagnostic suffix by copying world, local and rest positions for all bones, three
     * floats per bone, and reading the camera bone's triple at index times three; e.g. index 5
     * reads elements 15, 16 and 17. Any exception becomes error text, so sampling never stops the
     * camera pose from being logged.
     */
    private static String describeDirectCameraBoneSample(CameraBonePoseSource poseSource, String modelPath, BonePose finalPose) {
        try {
            PartList.PartEntry cameraBone = resolveCameraBoneInfo(modelPath);
            if (cameraBone == null) {
                return " cameraBoneSample=missing";
            }

            int boneIndex = cameraBone.index;
            int boneCount = poseSource.boneCount();
            // The index must fall inside this source's bone count, because the live buffer and the
            // part list can disagree on size.
            if (boneIndex < 0 || boneIndex >= boneCount || poseSource.bonesPtr() == 0L) {
                return " cameraBoneSample=invalid boneIndex=" + boneIndex + " boneCount=" + boneCount;
            }

            float[] worldPositions = new float[boneCount * 3];
            float[] localPositions = new float[boneCount * 3];
            float[] restPositions = new float[boneCount * 3];
            DataFlowBridge.dfBoneBufferCopyWorldPositions(poseSource.bonesPtr(), worldPositions, boneCount);
            DataFlowBridge.dfBoneBufferCopyLocalPositions(poseSource.bonesPtr(), localPositions, boneCount);
            DataFlowBridge.dfBoneBufferCopyRestPositions(poseSource.bonesPtr(), restPositions, boneCount);

            int base = boneIndex * 3;
            float boneWorldX = worldPositions[base];
            float boneWorldY = worldPositions[base + 1];
            float boneWorldZ = worldPositions[base + 2];
            float boneLocalX = localPositions[base];
            float boneLocalY = localPositions[base + 1];
            float boneLocalZ = localPositions[base + 2];
            float restX = restPositions[base];
            float restY = restPositions[base + 1];
            float restZ = restPositions[base + 2];

            // Read from the cache filled by the resolveCameraBoneInfo call above, so it matches
            // the same model path.
            PartList.PartEntry parentBone = cachedCameraParentBoneInfo;
            StringBuilder parentSuffix = new StringBuilder();
            if (parentBone != null) {
                int parentIndex = parentBone.index;
                if (parentIndex >= 0 && parentIndex < boneCount) {
                    int parentBase = parentIndex * 3;
                    float parentWorldX = worldPositions[parentBase];
                    float parentWorldY = worldPositions[parentBase + 1];
                    float parentWorldZ = worldPositions[parentBase + 2];
                    float parentRestX = restPositions[parentBase];
                    float parentRestY = restPositions[parentBase + 1];
                    float parentRestZ = restPositions[parentBase + 2];
                    parentSuffix.append(" cameraParentName='").append(parentBone.name)
                        .append("' cameraParentIndex=").append(parentIndex)
                        .append(" parentWorld=").append(DebugLog.formatVec3(parentWorldX, parentWorldY, parentWorldZ))
                        .append(" parentRest=").append(DebugLog.formatVec3(parentRestX, parentRestY, parentRestZ))
                        .append(" boneMinusParentWorld=").append(DebugLog.formatVec3(
                            boneWorldX - parentWorldX,
                            boneWorldY - parentWorldY,
                            boneWorldZ - parentWorldZ
                        ));
                }
            }

            // descriptorBind shows Z negated, matching the transform stored in the descriptor by
            // resolveCameraDescriptor.
            return " cameraBoneName='" + cameraBone.name + "'"
                + " cameraBoneIndex=" + boneIndex
                + " descriptorBind=" + DebugLog.formatVec3(cameraBone.bindX, cameraBone.bindY, -cameraBone.bindZ)
                + " poseRot=" + formatCsmQuat(finalPose.rotation)
                + " boneWorld=" + DebugLog.formatVec3(boneWorldX, boneWorldY, boneWorldZ)
                + " boneLocal=" + DebugLog.formatVec3(boneLocalX, boneLocalY, boneLocalZ)
                + " boneRest=" + DebugLog.formatVec3(restX, restY, restZ)
                + parentSuffix
                + " poseMinusBoneWorld=" + DebugLog.formatVec3(
                    finalPose.x - boneWorldX,
                    finalPose.y - boneWorldY,
                    finalPose.z - boneWorldZ
                );
        } catch (Exception e) {
            return " cameraBoneSampleError='" + e.getMessage() + "'";
        }
    }

    /**
     * Runs descriptor resolution only to fill the cache, then returns the cached camera part,
     * which is null when the model has no camera bone.
     */
    private static PartList.PartEntry resolveCameraBoneInfo(String modelPath) {
        resolveCameraDescriptor(modelPath);
        return cachedCameraBoneInfo;
    }

    /**
     * A null rotation is printed as the identity quaternion.
     */
    private static String formatCsmQuat(FacingRotation rotation) {
        if (rotation == null) {
            return "(0.0000, 0.0000, 0.0000, 1.0000)";
        }
        return "(" + DebugLog.formatFloat(rotation.x) + ", "
            + DebugLog.formatFloat(rotation.y) + ", "
            + DebugLog.formatFloat(rotation.z) + ", "
            + DebugLog.formatFloat(rotation.w) + ")";
    }

    private static BoneDescriptor resolveCameraDescriptor(String modelPath) {
        String normalizedPath = normalizeModelPath(modelPath);
        if (normalizedPath.isBlank()) {
            return null;
        }
        if (normalizedPath.equals(cachedCameraDescriptorModelPath)) {
            return cachedCameraDescriptor;
        }

        // The cache is reset before loading, so a model without a camera bone or a failed load
        // leaves null cached for this path, and later calls return null without retrying until the
        // path changes.
        cachedCameraDescriptorModelPath = normalizedPath;
        cachedCameraDescriptor = null;
        cachedCameraBoneInfo = null;
        cachedCameraParentBoneInfo = null;

        try {
            List<PartList.PartEntry> parts = PartList.loadParts(Path.of(normalizedPath));
            // The first part whose name matches wins; any later camera-named parts are ignored.
            for (PartList.PartEntry part : parts) {
                if (!isCameraBoneName(part.name)) {
                    continue;
                }

                BindTransform descriptorTransform = new BindTransform();
                descriptorTransform.x = part.bindX;
                descriptorTransform.y = part.bindY;
                // The bind Z is negated when copied into the descriptor, while X and Y are kept as
                // they are.
                descriptorTransform.z = -part.bindZ;
                cachedCameraDescriptor = new BoneDescriptor(
                    CAMERA_ATTACHMENT_KEY,
                    CAMERA_ATTACHMENT_MODEL_PATH,
                    CAMERA_ATTACHMENT_MODEL_PATH,
                    part.name,
                    descriptorTransform
                );
                cachedCameraBoneInfo = part;
                int parentIndex = part.parentIndex;
                // The parent index is treated as an index into the same part list, and
                // out-of-range values leave the parent unset.
                if (parentIndex >= 0 && parentIndex < parts.size()) {
                    cachedCameraParentBoneInfo = parts.get(parentIndex);
                }
                return cachedCameraDescriptor;
            }
        } catch (Exception e) {
            System.err.println("[JaltaLix] Failed to resolve first-person camera bone for '"
                + normalizedPath + "': " + e.getMessage());
        }

        return cachedCameraDescriptor;
    }

    /**
     * Matches "camera" in any letter case, or the exact name カメラ.
     */
    private static boolean isCameraBoneName(String name) {
        if (name == null || name.isBlank()) {
            return false;
        }
        return name.toLowerCase(Locale.ROOT).equals("camera") || name.equals("カメラ");
    }

    /**
     * Null or blank input gives the empty string, which resolveCameraDescriptor treats as no
     * model; a path that cannot be parsed falls back to the trimmed input.
     */
    private static String normalizeModelPath(String modelPath) {
        if (modelPath == null || modelPath.isBlank()) {
            return "";
        }
        try {
            return Path.of(modelPath).toAbsolutePath().normalize().toString();
        } catch (Exception e) {
            return modelPath.trim();
        }
    }

}
