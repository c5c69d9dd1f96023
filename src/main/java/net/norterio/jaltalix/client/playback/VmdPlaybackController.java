/*
 * Schedules and drives playback of a VMD motion together with an optional paired camera VMD and
 * configured background music. schedule validates the chosen file and pairs it with its motion or
 * camera sibling; a 60-tick countdown in tick then hands the request to VmdPlayerRuntime, loads
 * the camera track and keeps the music position locked to the animation frame. On each render
 * query, sampleWorldCamera evaluates the native camera at the runtime's current frame and maps it
 * from model-local space into world space around the player's interpolated position and yaw. It
 * caches the result for the FOV and orthographic projection queries. All public instance methods
 * are synchronized on the controller, so the countdown, the native camera handle, the shared
 * sample buffer and the cached camera state change under one lock.
 */
package net.norterio.jaltalix.client.playback;

import com.mmd.jni.nativebridge.DataFlowBridge;

import jaltalix.ModelConfig;
import jaltalix.NativeContext;
import jaltalix.ModelAdapter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.norterio.jaltalix.core.GraphPipelineManager;
import net.norterio.jaltalix.core.playback.CameraBenchmarkTrack;
import net.norterio.jaltalix.core.playback.VmdPlayerRuntime;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * VMD 动作、相机与 BGM 回放的编排控制器
 */
public final class VmdPlaybackController {
    /**
     * Countdown between scheduling and the start of the motion, at 20 ticks per second, so 60
     * ticks give 3 seconds.
     */
    private static final int START_DELAY_TICKS = 60;
    private static final float START_DELAY_SECONDS = START_DELAY_TICKS / 20.0f;
    private static final boolean FORCE_DEBUG_CAMERA_SAMPLE = false;

    /**
     * Request currently playing in VmdPlayerRuntime; schedule and startPendingPlayback clear the
     * pending countdown whenever this is set, so the two are never non-null together.
     */
    private PlaybackRequest activeRequest;
    /**
     * Countdown waiting to start; tick decrements its ticksRemaining and promotes it to
     * activeRequest when it reaches zero.
     */
    private PendingPlayback pendingPlayback;
    // 相机 VMD 的原生句柄。主动作 VMD 由 VmdPlayerRuntime 管理
    private long cameraVmdPtr;
    /**
     * Path of the camera VMD whose handle is in cameraVmdPtr, or empty when no camera track is
     * loaded or its load failed.
     */
    private String loadedCameraPath = "";
    /**
     * Output buffer filled by the native camera evaluation: indices 0 to 2 are the look-at center,
     * 3 to 5 are angles applied about X, Y and Z, 6 is the radius, 7 the FOV and 8 the perspective
     * flag. It is overwritten on every sample, so readers must use it right after evaluation.
     */
    private final float[] cameraSample = new float[9];
    /**
     * Last benchmark label shown, so the action-bar message is only re-sent when the label
     * changes.
     */
    private String lastBenchmarkLabel = "";
    /**
     * Result of the latest successful sampleWorldCamera together with the frame and partial tick
     * it used; each is reset to null or NaN whenever sampling fails or playback stops.
     */
    private GameplayCameraState lastSampledCameraState;
    private float lastSampledCameraFrame = Float.NaN;
    private float lastSampledCameraPartialTick = Float.NaN;
    /**
     * Run by stop so the gameplay camera can drop any state it derived from the VMD camera; a null
     * hook is replaced by a no-op so stop can call it unconditionally.
     */
    private Runnable gameplayCameraResetHook = () -> {};

    public synchronized void setGameplayCameraResetHook(Runnable gameplayCameraResetHook) {
        this.gameplayCameraResetHook = gameplayCameraResetHook != null ? gameplayCameraResetHook : () -> {};
    }

    /**
     * Returns null when nothing is counting down; otherwise the remaining ticks are rounded up to
     * whole seconds, e.g. 60 gives 3, 41 gives 3 and 1 gives 1, and the result is never below 1 so
     * the overlay never shows zero.
     */
    public synchronized PendingPlaybackOverlay getPendingPlaybackOverlay() {
        if (pendingPlayback == null) return null;
        PlaybackRequest request = pendingPlayback.request;
        return new PendingPlaybackOverlay(
                Math.max(1, (pendingPlayback.ticksRemaining + 19) / 20),
                request.animationName(),
                request.cameraName(),
                request.bgmName());
    }

    public synchronized boolean isPlaybackActiveOrPending() {
        return pendingPlayback != null || activeRequest != null;
    }

    /**
     * Returns false without touching the current playback when the path is unusable or the graph
     * pipeline is missing. On success, it tears down any previous playback, switches the view to
     * third person and starts a fresh countdown. The first BGM sync runs immediately, so music
     * with a large negative delay can begin during the countdown.
     */
    public synchronized boolean schedule(String vmdPath, boolean loop, boolean reset) {
        PlaybackRequest request = buildRequest(vmdPath, loop, reset);
        if (request == null) return false;

        GraphPipelineManager pipeline = CsmClientRuntime.graphPipeline();
        if (pipeline == null) return false;

        pipeline.setActive(true);
        // Stopping before setting pendingPlayback keeps the old camera handle, runtime and music
        // from overlapping the new request.
        stop(true);
        forceThirdPersonBack(Minecraft.getInstance());
        pendingPlayback = new PendingPlayback(request, START_DELAY_TICKS);
        syncPendingPlaybackBgm();
        return true;
    }

    public synchronized void tick(Minecraft mc) {
        // Leaving the world cancels the countdown or the playback, with its camera and music,
        // without starting anything.
        if (isPlaybackActiveOrPending() && (mc.player == null || mc.level == null)) {
            stop(true);
            return;
        }

        // Countdown branch: the BGM is synced after the decrement so a negative-delay track is
        // positioned for the new remaining time. The method returns without running the active
        // branch, so a playback started here is first checked on the next tick.
        if (pendingPlayback != null) {
            pendingPlayback.ticksRemaining--;
            syncPendingPlaybackBgm();
            if (pendingPlayback.ticksRemaining <= 0) {
                startPendingPlayback(mc);
            }
            return;
        }

        if (activeRequest != null) {
            // The runtime reports inactive once a non-looping motion ends or it is stopped
            // elsewhere; that is treated as the end of this playback and everything is torn down.
            VmdPlayerRuntime.Snapshot snapshot = VmdPlayerRuntime.snapshot();
            if (!snapshot.active()) {
                stop(true);
                return;
            }

            syncActivePlaybackBgm(snapshot);
            if (activeRequest.benchmark()) {
                updateBenchmarkOverlay(mc, snapshot.frame());
            }
        }
    }

    /**
     * Safe to call while idle: every step either clears a field or checks for a handle first. The
     * reset hook runs before the camera handle is freed, and the preview animation is restored
     * only when the caller asks for it and a ModelAdapter exists.
     */
    public synchronized void stop(boolean restorePreviewAnimation) {
        pendingPlayback = null;
        activeRequest = null;
        lastBenchmarkLabel = "";
        lastSampledCameraState = null;
        lastSampledCameraFrame = Float.NaN;
        lastSampledCameraPartialTick = Float.NaN;
        gameplayCameraResetHook.run();
        unloadCameraTrack();
        VmdPlayerRuntime.stop();

        ModelAdapter preview = ModelAdapter.instance;
        if (restorePreviewAnimation && preview != null) {
            preview.restorePreviewAnimation();
        }
    }

    /**
     * Returns null and clears the cache when there is no player, no active request, no loaded
     * camera track, no finite runtime frame, or when native evaluation fails, so a stale camera is
     * never reported as current.
     */
    public synchronized GameplayCameraState sampleWorldCamera(Entity player, float partialTick) {
        if (player == null || activeRequest == null || cameraVmdPtr == 0L) {
            lastSampledCameraState = null;
            lastSampledCameraFrame = Float.NaN;
            lastSampledCameraPartialTick = Float.NaN;
            return null;
        }

        float frame = resolveRenderFrame();
        if (!Float.isFinite(frame) || !DataFlowBridge.dfVmdEvaluateCamera(cameraVmdPtr, frame, cameraSample)) {
            lastSampledCameraState = null;
            lastSampledCameraFrame = Float.NaN;
            lastSampledCameraPartialTick = Float.NaN;
            return null;
        }

        // The local frame is anchored at the player's interpolated position and rotated by the yaw
        // basis, so the VMD camera follows the player as the player moves.
        Vec3 basePosition = resolvePlaybackBasePosition(player, partialTick);
        float basisYaw = resolvePlaybackBasisYaw(player, partialTick);
        float scale = resolveWorldScale();
        Vec3 worldUp = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 worldForward = basisForwardFromYaw(basisYaw);
        // right is up crossed with forward, so for a basis yaw of 180 (body yaw 0), forward is (0,
        // 0, 1) and right is (1, 0, 0).
        Vec3 worldRight = new Vec3(worldForward.z, 0.0D, -worldForward.x);

        // VMD units are scaled into blocks by resolveWorldScale, e.g. a center 10 units high with
        // the default scale of 0.08 lands 0.8 blocks above the base.
        Vector3f localCenter = new Vector3f(cameraSample[0], cameraSample[1], cameraSample[2]).mul(scale);
        float radius = clampMmmCameraRadius(cameraSample[6]);
        // Only the magnitude places the eye, so a negative radius still puts the eye on the +Z
        // side of the center before rotation. The signed value is kept in the state for the
        // orthographic path.
        float distance = Math.abs(radius);
        // Roll is skipped for the eye offset because rotating a vector along Z about Z leaves it
        // unchanged; roll only affects the up vector.
        Vector3f localOffset = rotateNativeCameraVector(new Vector3f(0.0f, 0.0f, distance * scale), false);
        Vector3f localEye = new Vector3f(localCenter).add(localOffset);
        Vector3f localUp = rotateNativeCameraVector(new Vector3f(0.0f, 1.0f, 0.0f), true).normalize();

        Vec3 center = transformLocalPoint(basePosition, worldRight, worldUp, worldForward, localCenter);
        Vec3 eye = transformLocalPoint(basePosition, worldRight, worldUp, worldForward, localEye);
        // The view direction is derived from world-space eye and center rather than rotated
        // separately, so it always points exactly at the look-at center.
        Vector3f forward = new Vector3f(
                (float) (center.x - eye.x),
                (float) (center.y - eye.y),
                (float) (center.z - eye.z)).normalize();
        Vector3f up = transformLocalDirection(worldRight, worldUp, worldForward, localUp).normalize();
        // An orthographic sample keeps the sanitized framing FOV in radians but reports fovDegrees
        // as NaN, which makes getPerspectiveFovDegrees return null.
        boolean perspective = cameraSample[8] > 0.5f;
        float framingFovRadians = sanitizeCameraFovRadians(cameraSample[7]);
        float fovDegrees = perspective ? (float) Math.toDegrees(framingFovRadians) : Float.NaN;
        GameplayCameraState state = new GameplayCameraState(eye, center, new Vector3f(up), fovDegrees, framingFovRadians, perspective, radius);
        lastSampledCameraState = state;
        lastSampledCameraFrame = frame;
        lastSampledCameraPartialTick = partialTick;
        return state;
    }

    /**
     * Returns a new record whose up vector is a copy, because Vector3f is mutable and callers must
     * not alter the cached state; the Vec3 positions are shared since Vec3 has final fields.
     */
    public synchronized GameplayCameraState getLastSampledWorldCameraState() {
        if (lastSampledCameraState == null) {
            return null;
        }

        return new GameplayCameraState(
                lastSampledCameraState.eye(),
                lastSampledCameraState.center(),
                new Vector3f(lastSampledCameraState.up()),
                lastSampledCameraState.fovDegrees(),
                lastSampledCameraState.framingFovRadians(),
                lastSampledCameraState.perspective(),
                lastSampledCameraState.radius());
    }

    public synchronized float getLastSampledCameraFrame() {
        return lastSampledCameraFrame;
    }

    public synchronized float getLastSampledCameraPartialTick() {
        return lastSampledCameraPartialTick;
    }

    /**
     * True only when the runtime is playing the same motion path this request started, so a
     * runtime started by other code does not enable the gameplay camera.
     */
    public synchronized boolean isGameplayCameraPlaybackActive() {
        if (activeRequest == null || cameraVmdPtr == 0L) {
            return false;
        }
        VmdPlayerRuntime.Snapshot snapshot = VmdPlayerRuntime.snapshot();
        return snapshot.active() && activeRequest.animationPath().equals(snapshot.animationPath());
    }

    /**
     * Re-evaluates the camera rather than reading the cache, so each call also refreshes the
     * cached state and sample buffer.
     */
    public synchronized Float getPerspectiveFovDegrees(Entity player, float partialTick) {
        GameplayCameraState state = sampleWorldCamera(player, partialTick);
        if (state == null || !state.perspective() || !Float.isFinite(state.fovDegrees())) {
            return null;
        }
        return state.fovDegrees();
    }

    /**
     * Produces an orthographic box the same size as a perspective view would frame at the camera
     * distance. For example, radius 50 at scale 0.08 gives 4 blocks; a 30 degree FOV then gives a
     * half height of 4 × tan 15° ≈ 1.07, and at 16:9 a half width of about 1.91.
     */
    public synchronized Matrix4f getOrthographicProjectionMatrix(Minecraft mc, Entity player, float partialTick) {
        GameplayCameraState state = sampleWorldCamera(player, partialTick);
        if (state == null || state.perspective()) {
            return null;
        }

        // Window sizes are clamped to at least 1 so a minimized window cannot divide by zero.
        float aspect = (float) Math.max(mc.getWindow().getWidth(), 1) / Math.max(mc.getWindow().getHeight(), 1);
        float worldDistance = Math.abs(state.radius()) * resolveWorldScale();
        float halfHeight = computePerspectiveEquivalentHalfHeight(worldDistance, state.framingFovRadians());
        float halfWidth = halfHeight * aspect;
        return new Matrix4f().ortho(-halfWidth, halfWidth, -halfHeight, halfHeight, 0.05f, mc.gameRenderer.getDepthFar());
    }

    /**
     * Non-finite input falls back to 45 degrees; values above π are read as degrees, so 30 becomes
     * about 0.524 rad. The result is clamped to 1..170 degrees, so 3.0, which is read as radians
     * (about 171.9°), is clamped to 170°.
     */
    private static float sanitizeCameraFovRadians(float fovRadians) {
        float result = Float.isFinite(fovRadians) ? fovRadians : (float) Math.toRadians(45.0);
        // 大于 π 的值按角度处理
        if (result > (float) Math.PI) {
            result = (float) Math.toRadians(result);
        }
        return Mth.clamp(result, (float) Math.toRadians(1.0), (float) Math.toRadians(170.0));
    }

    /**
     * Both the distance and the result are floored at 0.001 so the orthographic box never
     * collapses to zero size.
     */
    private static float computePerspectiveEquivalentHalfHeight(float worldDistance, float framingFovRadians) {
        float distance = Math.max(worldDistance, 0.001f);
        return Math.max(distance * (float) Math.tan(framingFovRadians * 0.5f), 0.001f);
    }

    private static void forceThirdPersonBack(Minecraft mc) {
        if (mc == null || mc.options == null) {
            return;
        }
        if (mc.options.getCameraType() != CameraType.THIRD_PERSON_BACK) {
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }
    }

    /**
     * Promotes the countdown to the active request before starting the runtime, so the BGM sync
     * right after the start sees activeRequest and aligns the music with frame 0.
     */
    private void startPendingPlayback(Minecraft mc) {
        if (pendingPlayback == null) return;

        PlaybackRequest request = pendingPlayback.request;
        pendingPlayback = null;
        activeRequest = request;

        forceThirdPersonBack(mc);
        VmdPlayerRuntime.start(request.animationPath(), request.totalFrames(), request.loop());
        loadCameraTrack(request.cameraPath());
        syncActivePlaybackBgm(VmdPlayerRuntime.snapshot());
        if (mc.player != null) {
            mc.player.displayClientMessage(
                    Component.literal("[JaltaLix] Playback started: " + describeRequest(request)),
                    true);
        }
        if (request.benchmark()) {
            updateBenchmarkOverlay(mc, 0.0f);
        }
    }

    /**
     * Returns null when the path is blank, the native context is not created, the file is missing,
     * the paired motion file is missing, or the motion reports no frames. Music is only attached
     * when reset is true; otherwise bgmPath stays null and no BGM is synced.
     */
    private PlaybackRequest buildRequest(String vmdPath, boolean loop, boolean reset) {
        if (vmdPath == null || vmdPath.isBlank() || NativeContext.handle == 0L) {
            return null;
        }

        Path chosen = Path.of(vmdPath).toAbsolutePath().normalize();
        if (!Files.isRegularFile(chosen)) {
            return null;
        }

        String fileName = chosen.getFileName() != null ? chosen.getFileName().toString() : chosen.toString();
        String lowerName = fileName.toLowerCase(Locale.ROOT);
        Path animationVmd;
        Path cameraVmd = null;

        // The suffix test ignores case but the stem keeps its own case, e.g. Dance_CAMERA.vmd
        // pairs with Dance.vmd in the same directory.
        if (lowerName.endsWith("_camera.vmd")) {
            animationVmd = chosen.resolveSibling(fileName.substring(0, fileName.length() - "_Camera.vmd".length()) + ".vmd")
                    .toAbsolutePath()
                    .normalize();
            cameraVmd = chosen;
            if (!Files.isRegularFile(animationVmd)) {
                return null;
            }
        } else {
            animationVmd = chosen;
            // For a motion file, the camera is found by the stem plus _Camera.vmd, e.g. Dance.vmd
            // looks for Dance_Camera.vmd. A missing camera is allowed and leaves cameraVmd null.
            int dot = fileName.lastIndexOf('.');
            String stem = dot >= 0 ? fileName.substring(0, dot) : fileName;
            Path candidate = chosen.resolveSibling(stem + "_Camera.vmd").toAbsolutePath().normalize();
            if (Files.isRegularFile(candidate)) {
                cameraVmd = candidate;
            }
        }

        int totalFrames = loadVmdTotalFrames(animationVmd);
        if (totalFrames <= 0) {
            return null;
        }

        // resolveConfiguredBgmPath yields an empty string when nothing usable is configured, which
        // the sync methods treat the same as no music, and the BGM name becomes a dash.
        String bgmPath = reset ? resolveConfiguredBgmPath() : null;
        float bgmDelaySeconds = reset ? resolveConfiguredBgmDelaySeconds() : 0.0f;
        return new PlaybackRequest(
                chosen.toString(),
                animationVmd.toString(),
                cameraVmd != null ? cameraVmd.toString() : "",
                bgmPath,
                bgmDelaySeconds,
                totalFrames,
                loop,
                fileTail(animationVmd),
                cameraVmd != null ? fileTail(cameraVmd) : "-",
                bgmPath != null && !bgmPath.isBlank() ? fileTail(Path.of(bgmPath)) : "-",
                false);
    }

    /**
     * Toggles off when a benchmark request is pending or active. Otherwise it starts a generated
     * benchmark VMD immediately, with no countdown and no music, using the same file as both
     * motion and camera track.
     */
    public synchronized void toggleDebugCameraBenchmark(Minecraft mc) {
        if (isBenchmarkPlaybackActive()) {
            stop(true);
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.literal("[JaltaLix] Camera benchmark: stopped"), true);
            }
            return;
        }

        if (mc.player == null || mc.level == null) {
            return;
        }
        GraphPipelineManager pipeline = CsmClientRuntime.graphPipeline();
        if (pipeline == null) {
            return;
        }

        Path benchmark;
        try {
            benchmark = CameraBenchmarkTrack.ensureBenchmarkCameraVmd(ModelAdapter.instance.getPath());
        } catch (IOException ex) {
            mc.player.displayClientMessage(
                    Component.literal("[JaltaLix] Camera benchmark failed: " + ex.getMessage()),
                    true);
            return;
        }
        PlaybackRequest request = new PlaybackRequest(
                benchmark.toString(),
                benchmark.toString(),
                benchmark.toString(),
                "",
                0.0f,
                CameraBenchmarkTrack.totalFrames(),
                false,
                fileTail(benchmark),
                fileTail(benchmark),
                "-",
                true);
        // Same teardown-then-start order as schedule, but activeRequest is set directly so tick
        // treats it as already playing.
        pipeline.setActive(true);
        stop(true);
        activeRequest = request;
        VmdPlayerRuntime.start(request.animationPath(), request.totalFrames(), request.loop());
        loadCameraTrack(request.cameraPath());
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.literal("[JaltaLix] Camera benchmark: started"), true);
        }
        updateBenchmarkOverlay(mc, 0.0f);
    }

    private boolean isBenchmarkPlaybackActive() {
        return (pendingPlayback != null && pendingPlayback.request.benchmark())
                || (activeRequest != null && activeRequest.benchmark());
    }

    /**
     * Loads the file into a temporary native handle only to read its frame count. It returns 0
     * when loading fails, and the finally block frees the handle even if the frame query throws.
     */
    public static int loadVmdTotalFrames(Path vmdPath) {
        long vmdPtr = 0L;
        try {
            vmdPtr = DataFlowBridge.dfVmdLoadFile(NativeContext.handle, vmdPath.toString());
            if (vmdPtr == 0L) {
                return 0;
            }
            return DataFlowBridge.dfVmdGetTotalFrames(vmdPtr);
        } finally {
            if (vmdPtr != 0L) {
                DataFlowBridge.dfVmdDestroy(vmdPtr);
            }
        }
    }

    /**
     * The previous handle is freed first so replacing a track never leaks native memory. A failed
     * load leaves the pointer at 0 and the path empty, which disables camera sampling.
     */
    private void loadCameraTrack(String cameraVmdPath) {
        unloadCameraTrack();
        if (cameraVmdPath == null || cameraVmdPath.isBlank()) {
            return;
        }
        cameraVmdPtr = DataFlowBridge.dfVmdLoadFile(NativeContext.handle, cameraVmdPath);
        loadedCameraPath = cameraVmdPtr != 0L ? cameraVmdPath : "";
    }

    private void unloadCameraTrack() {
        if (cameraVmdPtr != 0L) {
            DataFlowBridge.dfVmdDestroy(cameraVmdPtr);
            cameraVmdPtr = 0L;
        }
        loadedCameraPath = "";
    }

    /**
     * NaN signals an inactive runtime, which sampleWorldCamera rejects through its finiteness
     * check.
     */
    private float resolveRenderFrame() {
        VmdPlayerRuntime.Snapshot snapshot = VmdPlayerRuntime.snapshot();
        if (!snapshot.active()) {
            return Float.NaN;
        }
        return snapshot.frame();
    }

    /**
     * Interpolates between the previous and current tick positions by partialTick so the camera
     * moves smoothly between game ticks.
     */
    private Vec3 resolvePlaybackBasePosition(Entity player, float partialTick) {
        return new Vec3(
                Mth.lerp(partialTick, player.xo, player.getX()),
                Mth.lerp(partialTick, player.yo, player.getY()),
                Mth.lerp(partialTick, player.zo, player.getZ()));
    }

    /**
     * Living entities use the interpolated body yaw, so head turning does not swing the camera;
     * other entities fall back to view yaw. The 180 offset works with basisForwardFromYaw to make
     * forward equal (-sin b, 0, cos b) for yaw b.
     */
    private float resolvePlaybackBasisYaw(Entity player, float partialTick) {
        if (player instanceof LivingEntity living) {
            return 180.0f - Mth.lerp(partialTick, living.yBodyRotO, living.yBodyRot);
        }
        return 180.0f - player.getViewYRot(partialTick);
    }

    /**
     * Maps a local point into world space as origin + right·x + up·y + forward·z.
     */
    private static Vec3 transformLocalPoint(Vec3 origin, Vec3 right, Vec3 up, Vec3 forward, Vector3f local) {
        return origin
                .add(right.scale(local.x))
                .add(up.scale(local.y))
                .add(forward.scale(local.z));
    }

    /**
     * Same basis mapping as transformLocalPoint without the origin, for directions such as the up
     * vector.
     */
    private static Vector3f transformLocalDirection(Vec3 right, Vec3 up, Vec3 forward, Vector3f local) {
        return new Vector3f(
                (float) (right.x * local.x + up.x * local.y + forward.x * local.z),
                (float) (right.y * local.x + up.y * local.y + forward.y * local.z),
                (float) (right.z * local.x + up.z * local.y + forward.z * local.z));
    }

    /**
     * Formats the raw sample buffer and every intermediate of the world camera mapping into one
     * line; it reads cameraSample, so it reflects the most recent evaluation.
     */
    private String buildWorldCameraDiag(
            float frame,
            float basisYaw,
            Vec3 base,
            Vec3 worldForward,
            Vec3 worldRight,
            float scale,
            Vector3f localCenter,
            float radius,
            Vector3f localOffset,
            Vector3f localEye,
            Vector3f localUp,
            Vec3 worldCenter,
            Vec3 worldEye,
            Vector3f forward,
            Vector3f up,
            float fovDegrees) {
        // Locale.ROOT keeps decimal points as dots regardless of the user's locale.
        return String.format(
                Locale.ROOT,
                "[JaltaLix] VMD world camera diag: frame=%.3f sample=[%.4f, %.4f, %.4f, %.4f, %.4f, %.4f, %.4f, %.4f, %.4f] basisYaw=%.3f base=%s forward=%s right=%s scale=%.4f localCenter=%s radius=%.4f localOffset=%s localEye=%s localUp=%s worldCenter=%s worldEye=%s viewForward=%s up=%s fovDeg=%s persp=%s",
                frame,
                cameraSample[0],
                cameraSample[1],
                cameraSample[2],
                cameraSample[3],
                cameraSample[4],
                cameraSample[5],
                cameraSample[6],
                cameraSample[7],
                cameraSample[8],
                basisYaw,
                formatVec3(base),
                formatVec3(worldForward),
                formatVec3(worldRight),
                scale,
                formatVector3f(localCenter),
                radius,
                formatVector3f(localOffset),
                formatVector3f(localEye),
                formatVector3f(localUp),
                formatVec3(worldCenter),
                formatVec3(worldEye),
                formatVector3f(forward),
                formatVector3f(up),
                Float.isFinite(fovDegrees) ? String.format(Locale.ROOT, "%.4f", fovDegrees) : "NaN",
                cameraSample[8] >= 0.5f);
    }

    private static String formatVec3(Vec3 value) {
        return String.format(Locale.ROOT, "(%.4f, %.4f, %.4f)", value.x, value.y, value.z);
    }

    private static String formatVector3f(Vector3f value) {
        return String.format(Locale.ROOT, "(%.4f, %.4f, %.4f)", value.x, value.y, value.z);
    }

    /**
     * Converts a yaw in degrees into a horizontal unit vector; for example a yaw of 180 gives (0,
     * 0, 1).
     */
    private static Vec3 basisForwardFromYaw(float bodyYawDegrees) {
        float yawRadians = -bodyYawDegrees * Mth.DEG_TO_RAD;
        return new Vec3(
                Mth.sin(yawRadians),
                0.0,
                -Mth.cos(yawRadians));
    }

    /**
     * Applies the sample's angles negated, roll about Z first when requested, then X, then Y. The
     * input vector is copied so callers' vectors are not modified.
     */
    private Vector3f rotateNativeCameraVector(Vector3f vector, boolean includeRoll) {
        Vector3f rotated = new Vector3f(vector);
        if (includeRoll) {
            rotated.rotateZ(-cameraSample[5]);
        }
        rotated.rotateX(-cameraSample[3]);
        rotated.rotateY(-cameraSample[4]);
        return rotated;
    }

    /**
     * VMD units are divided by 12.5 to get blocks and multiplied by the model scale, e.g. scale 2
     * gives 0.16. A missing, non-finite or non-positive scale falls back to 0.08.
     */
    private float resolveWorldScale() {
        ModelConfig config = ModelAdapter.instance.getConfig();
        if (config == null || !Float.isFinite(config.scale) || config.scale <= 0.0f) {
            return 1.0f / 12.5f;
        }
        return config.scale * (1.0f / 12.5f);
    }

    /**
     * A relative path is resolved against the model's configured directory. An empty string is
     * returned unless the result is an existing regular file.
     */
    private String resolveConfiguredBgmPath() {
        ModelConfig config = ModelAdapter.instance.getConfig();
        if (config == null || config.playbackBgmPath == null || config.playbackBgmPath.isBlank()) {
            return "";
        }

        Path configured = Path.of(config.playbackBgmPath);
        if (!configured.isAbsolute()) {
            configured = ModelConfig.resolveDirectory(ModelAdapter.instance.getBasePath(), config)
                    .resolve(configured);
        }
        configured = configured.toAbsolutePath().normalize();
        return Files.isRegularFile(configured) ? configured.toString() : "";
    }

    private float resolveConfiguredBgmDelaySeconds() {
        ModelConfig config = ModelAdapter.instance.getConfig();
        if (config == null || !Float.isFinite(config.playbackBgmDelaySeconds)) {
            return 0.0f;
        }
        return config.playbackBgmDelaySeconds;
    }

    /**
     * Only negative delays act during the countdown; zero and positive delays wait for the active
     * sync. For example, a delay of -5 s with 3 s remaining seeks to 2 s. With -2 s, the start
     * time is -1 s, so the music waits until only 2 s, or 40 ticks, remain.
     */
    private void syncPendingPlaybackBgm() {
        PendingPlayback pending = pendingPlayback;
        if (pending == null) return;

        PlaybackRequest request = pending.request;
        if (request == null || request.bgmPath() == null || request.bgmPath().isBlank()) {
            return;
        }

        // 负延迟：BGM 需要在动作开始前提前播放，按剩余倒计时换算出音乐起始位置
        if (!(request.bgmDelaySeconds() >= 0.0f)) {
            ModelAdapter preview = ModelAdapter.instance;
            if (preview == null) return;

            // Seeking on every countdown tick keeps the music aligned with the remaining countdown
            // instead of drifting.
            float startTimeInMusic = -request.bgmDelaySeconds() - Math.max(0.0f, pending.ticksRemaining / 20.0f);
            if (startTimeInMusic < 0.0f) {
                // 倒计时尚未到达 BGM 起播时刻
                return;
            }

            String currentSource = preview.getBgmPath();
            // Reloads only when the loaded source differs, then re-reads the source because
            // playBgm may fail to load, in which case seeking is skipped.
            if (currentSource == null || currentSource.isBlank() || !request.bgmPath().equals(currentSource)) {
                preview.playBgm(request.bgmPath(), request.loop());
                currentSource = preview.getBgmPath();
            }

            if (currentSource == null || currentSource.isBlank()) {
                return;
            }

            preview.seekBgm(startTimeInMusic);
            preview.setBgmPaused(false);
        }
    }

    /**
     * Music time is the animation frame at 30 fps minus the delay. For example, frame 90 with a 1
     * s delay gives 2 s, and frame 0 with a -5 s delay gives 5 s, continuing the countdown
     * pre-roll.
     */
    private void syncActivePlaybackBgm(VmdPlayerRuntime.Snapshot snapshot) {
        PlaybackRequest request = activeRequest;
        if (request == null || snapshot == null || !snapshot.active()) {
            return;
        }
        if (request.bgmPath() == null || request.bgmPath().isBlank()) {
            return;
        }
        ModelAdapter preview = ModelAdapter.instance;
        if (preview == null) {
            return;
        }
        // 当前音源与 BGM 路径不一致时重新加载
        String currentSource = preview.getBgmPath();
        if (currentSource == null || currentSource.isBlank() || !request.bgmPath().equals(currentSource)) {
            preview.playBgm(request.bgmPath(), request.loop());
        }

        // 更新播放进度
        float frame = snapshot.frame();
        float musicTime = ((frame / 30.0f) - request.bgmDelaySeconds());
        if (musicTime < 0.0f) {
            // Before the music start, the position is held at zero and paused; it is unpaused
            // below while the music is playing.
            preview.seekBgm(0.0f); preview.setBgmPaused(true);
            return;
        }
        preview.setBgmPaused(false);
        // A seek happens only when the player drifts more than 0.1 s from the expected time, so
        // normal playback is not re-seeked every tick.
        if (Math.abs(preview.getBgmPosition() - musicTime) > 0.1f) {
            preview.seekBgm(musicTime);
        }
    }

    /**
     * Produces e.g. Dance.vmd / Camera Dance_Camera.vmd / BGM - when there is no music.
     */
    private static String describeRequest(PlaybackRequest request) {
        return request.animationName()
                + " / Camera " + request.cameraName()
                + " / BGM " + request.bgmName();
    }

    /**
     * Skips blank labels and labels equal to the last one, so the action bar is only updated when
     * the benchmark segment changes.
     */
    private void updateBenchmarkOverlay(Minecraft mc, float frame) {
        if (mc.player == null) {
            return;
        }
        String label = CameraBenchmarkTrack.describeFrameDetailed(frame);
        if (label.isBlank() || label.equals(lastBenchmarkLabel)) {
            return;
        }
        lastBenchmarkLabel = label;
        mc.player.displayClientMessage(Component.literal("[JaltaLix Benchmark] " + label), true);
    }

    /**
     * Falls back to the whole path when it has no file name, such as a filesystem root.
     */
    private static String fileTail(Path path) {
        return path.getFileName() != null ? path.getFileName().toString() : path.toString();
    }

    /**
     * Keeps the sign but pushes magnitudes below 0.01 out to ±0.01, so 0.003 becomes 0.01, -0.005
     * becomes -0.01 and 0 becomes 0.01. This keeps the orthographic box from collapsing.
     */
    private static float clampMmmCameraRadius(float radius) {
        if (radius < 0.01f && radius >= 0.0f) {
            return 0.01f;
        }
        if (radius > -0.01f && radius < 0.0f) {
            return -0.01f;
        }
        return radius;
    }

    /**
     * Countdown snapshot for the HUD; secondsRemaining is at least 1.
     */
    public record PendingPlaybackOverlay(
            int secondsRemaining,
            String animationName,
            String cameraName,
            String bgmName
    ) {}

    /**
     * Immutable description of one playback. cameraPath is empty when there is no camera track,
     * bgmPath may be null or empty for no music, and the display names use a dash when absent.
     */
    record PlaybackRequest(
            String selectedPath,
            String animationPath,
            String cameraPath,
            String bgmPath,
            float bgmDelaySeconds,
            int totalFrames,
            boolean loop,
            String animationName,
            String cameraName,
            String bgmName,
            boolean benchmark
    ) {}

    /**
     * Mutable countdown holder; ticksRemaining is only changed by tick while the controller lock
     * is held.
     */
    static final class PendingPlayback {
        final PlaybackRequest request;
        int ticksRemaining;

        PendingPlayback(PlaybackRequest request, int ticksRemaining) {
            this.request = request;
            this.ticksRemaining = ticksRemaining;
        }
    }

    /**
     * World-space eye and look-at center with a unit up vector. fovDegrees is NaN for orthographic
     * samples, framingFovRadians is always sanitized, and radius is the signed, clamped VMD
     * distance.
     */
    public record GameplayCameraState(Vec3 eye, Vec3 center, Vector3f up, float fovDegrees, float framingFovRadians, boolean perspective, float radius) {}
}
