package jaltalix;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mmd.jni.nativebridge.DataFlowBridge;

import net.minecraft.client.Minecraft;
import net.norterio.jaltalix.client.runtime.CsmClientCoordinatorAccess;
import net.norterio.jaltalix.client.runtime.CsmClientEnvironment;
import net.norterio.jaltalix.client.runtime.CsmClientModelLoader;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.norterio.jaltalix.core.GraphPipelineManager;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The one model adapter of the client: the active model and its config, the preview slots that
 * the screens drive, and the background music of a playback.
 */
public final class ModelHolder extends ModelAdapter {
    /**
     * The active model's PMX file: the configured model path resolved against the models folder;
     * null when no model is configured.
     */
    @Override
    public Path getPath() {
        // Blank counts as unset, as in ModelConfig.resolveDirectory.
        ModelConfig config = getConfig();
        return config == null || config.modelPath == null || config.modelPath.isBlank()
                ? null : CsmClientModelLoader.resolveModelPath(config.modelPath);
    }

    /**
     * The models folder, {@code <gameDir>/jaltalix/models}.
     */
    @Override
    public Path getBasePath() {
        // Built again on every call from the game directory.
        return CsmClientEnvironment.gameDir().resolve("jaltalix").resolve("models");
    }

    /**
     * Selects a model path and hot-loads it; the config names it once the load is published.
     */
    @Override
    public void setModelName(String modelName) {
        CsmClientCoordinatorAccess.hotLoadModel(modelName);
    }

    /**
     * The active model's PMX file as an absolute path (callers open it), "" when none is configured.
     */
    @Override
    public String getModelName() {
        Path path = getPath();
        return path != null ? path.toString() : "";
    }

    @Override
    public float getScale() {
        ModelConfig config = getConfig();
        return config != null ? config.scale : 1.0f;
    }

    /**
     * The folder of the active model, which its textures are relative to; "" when none.
     */
    @Override
    public String getTexturePath() {
        Path path = getPath();
        return path != null && path.getParent() != null ? path.getParent().toString() : "";
    }

    /**
     * Nothing sets a texture: a model's textures come from its own folder.
     */
    @Override
    public void setTexture(String slot, String texturePath, float scale) {
    }

    /**
     * The file name of the loaded model, "" when none is loaded.
     */
    @Override
    public String getDescription() {
        String name = fileName(CsmClientRuntime.resolvedModelPath());
        // fileName passes null through, so no loaded model maps to "".
        return name != null ? name : "";
    }

    /**
     * The same config object as {@code CsmClientRuntime.config()}.
     */
    @Override
    public ModelConfig getConfig() {
        return CsmClientRuntime.config();
    }

    @Override
    public void setConfig(ModelConfig config) {
        CsmClientRuntime.setConfig(config);
    }

    /**
     * The last measured stage timings in milliseconds, each set where its work runs: the model's
     * render tick (WorldRendererContext.prepareFrame), the pipeline feed
     * (GraphPipelineManager.feedMinecraftState), the avatar draw (WorldRendererContext.submitAvatar)
     * and the upload of a model draw to the engine (ModelRenderer.draw).
     */
    public static volatile float renderTickMs;
    /**
     * Volatile, so a reader sees the latest value from whichever thread measured it.
     */
    public static volatile float pipeMs;
    public static volatile float avatarDrawMs;
    public static volatile float uploadMs;
    /**
     * The engine's draw call count when the current frame began (WorldRendererContext.beginFrame).
     */
    public static volatile int frameStartDrawCalls;

    /**
     * The perf HUD's figures from what the runtime measures: the frame rate, the file names of the
     * active and the configured model, whether the graph pipeline runs, the stage timings above and
     * the draw calls of the current frame. Stage timings and counters that nothing measures stay
     * zero.
     */
    @Override
    public ModelSettings createSettings() {
        ModelSettings settings = new ModelSettings();
        settings.fps = Minecraft.getInstance().getFps();
        ModelConfig config = CsmClientRuntime.config();
        // configName is the configured model and activeName the loaded one. They can differ, e.g.
        // before a newly selected model is published.
        settings.configName = config != null ? fileName(config.modelPath) : null;
        settings.activeName = fileName(CsmClientRuntime.resolvedModelPath());
        GraphPipelineManager pipeline = CsmClientRuntime.graphPipeline();
        settings.pipelineOn = pipeline != null && pipeline.isActive();
        settings.renderTickMs = renderTickMs;
        settings.pipeMs = pipeMs;
        settings.uploadMs = uploadMs;
        // The avatar's work is its draw: no attachment prep, attachment render or debug overlay
        // runs here.
        settings.avatarMs = avatarDrawMs;
        settings.avatarDrawMs = avatarDrawMs;
        // Draw calls since beginFrame recorded the counter. E.g. 1200 now and 1150 at frame start
        // give 50.
        settings.drawCalls = DataFlowBridge.dfGetDrawCallCount() - frameStartDrawCalls;
        return settings;
    }

    /**
     * The last element of a model path, e.g. "Alicia.pmx" for "Alicia/Alicia.pmx"; null and blank
     * pass through.
     */
    private static String fileName(String path) {
        if (path == null || path.isBlank()) {
            return path;
        }
        // getFileName is null for a path with no name element. The input is then returned as it
        // is.
        Path name = Path.of(path).getFileName();
        return name != null ? name.toString() : path;
    }

    /**
     * The background music of a playback; the BGM calls below hand over to it.
     */
    private final BgmPlayer bgmPlayer = new BgmPlayer();

    /**
     * Plays the music file at path, looping or once; a file that fails to load leaves the music
     * stopped.
     */
    @Override
    public void playBgm(String path, boolean loop) {
        bgmPlayer.play(path, loop);
    }

    /**
     * The absolute, normalised path of the music playing, or "" when none is.
     */
    @Override
    public String getBgmPath() {
        return bgmPlayer.getCurrentPath();
    }

    /**
     * Seeks the music to a position in seconds.
     */
    @Override
    public void seekBgm(float seconds) {
        bgmPlayer.seekSeconds(seconds);
    }

    /**
     * The music position in seconds.
     */
    @Override
    public float getBgmPosition() {
        return bgmPlayer.getPositionSeconds();
    }

    /**
     * True holds the music, false plays it on.
     */
    @Override
    public void setBgmPaused(boolean paused) {
        bgmPlayer.setPaused(paused);
    }

    /**
     * Restores the model after a playback stops: the motion override has already ended, so what
     * is left is to stop its music.
     */
    @Override
    public void restorePreviewAnimation() {
        bgmPlayer.stop();
    }

    /**
     * A model the screens load into a numbered preview slot, with the motion playing in it.
     */
    private static final class PreviewSlot {
        String modelPath = "";
        /**
         * 0 means no model is loaded. bones is non-zero only while pmx is.
         */
        long pmx;
        long bones;
        /** minX, minY, minZ, maxX, maxY, maxZ of the model's vertex positions. */
        final float[] bounds = new float[6];
        float scale = 1.0f;
        /**
         * 0 means no motion, and totalFrames is then 0 too.
         */
        long vmd;
        int totalFrames;
        boolean loop;
        long startNanos;
    }

    /**
     * Keyed by slot id. Entries are removed only by the two release methods.
     */
    private final Map<Integer, PreviewSlot> previewSlots = new HashMap<>();
    /** Bone lists of the gear files getRestBonePosition has read, by path; dropped when a slot is released. */
    private final Map<String, List<PartList.PartEntry>> restBones = new HashMap<>();

    private PreviewSlot previewSlot(int slot) {
        // Creates an empty slot on first use. Read-only queries use get, so they never create
        // slots.
        return previewSlots.computeIfAbsent(slot, key -> new PreviewSlot());
    }

    /**
     * Loads the model at modelPath (absolute, or relative to the models folder) into a preview
     * slot, replacing the slot's model; the same model already loaded stays as it is. A model the
     * engine cannot load leaves the slot not ready ({@link #isPreviewReady}).
     */
    @Override
    public void loadPreviewModel(int slot, String modelPath, LogLevel level) {
        // Compared in resolved form, because modelPath is stored resolved.
        String path = PmxPathResolver.resolve(modelPath).toString();
        PreviewSlot preview = previewSlot(slot);
        // Skips the reload only when the stored model actually loaded, so an earlier failed load
        // is retried.
        if (preview.pmx != 0L && path.equals(preview.modelPath)) {
            return;
        }
        // The old model is freed before the new load, so a failed load leaves the slot empty
        // instead of keeping the old model.
        releaseModel(preview);
        // The path is recorded even when the load fails.
        preview.modelPath = path;
        preview.pmx = DataFlowBridge.dfPmxLoadFile(NativeContext.handle, path);
        if (preview.pmx == 0L) {
            System.err.println("[JaltaLix] Preview slot " + slot + ": could not load " + path);
            return;
        }
        // The bone buffer is created from the model, and releaseModel frees it before the model.
        preview.bones = DataFlowBridge.dfBoneBufferCreate(preview.pmx);
        DataFlowBridge.dfPmxGetBounds(preview.pmx, preview.bounds);
    }

    /**
     * Sets the scale of a loaded preview slot's model (1 fits it to the preview rectangle).
     */
    @Override
    public void setPreviewScale(int slot, float scale) {
        // Uses get, not previewSlot, so a scale for a slot never loaded is dropped.
        PreviewSlot preview = previewSlots.get(slot);
        if (preview != null) {
            preview.scale = scale;
        }
    }

    /**
     * Plays the VMD at vmdPath in a preview slot from frame 0, looping or once, replacing the
     * slot's motion; the slot needs no model for this. A VMD the engine cannot load leaves the slot
     * without a motion ({@link #hasPreviewMotion} false).
     */
    @Override
    public void playPreviewMotion(int slot, String vmdPath, boolean loop) {
        PreviewSlot preview = previewSlot(slot);
        // Frees the previous motion before loading, so its handle is never left behind.
        releaseMotion(preview);
        preview.vmd = DataFlowBridge.dfVmdLoadFile(NativeContext.handle, vmdPath);
        // A failed load gives 0 frames, which getPreviewFrame treats as no motion.
        preview.totalFrames = preview.vmd != 0L ? DataFlowBridge.dfVmdGetTotalFrames(preview.vmd) : 0;
        preview.loop = loop;
        // Playback time counts from here. nanoTime is monotonic, so wall-clock changes do not make
        // the frame jump.
        preview.startNanos = System.nanoTime();
    }

    /**
     * Stops the motion in a preview slot; its model stays.
     */
    @Override
    public void stopPreviewMotion(int slot) {
        PreviewSlot preview = previewSlots.get(slot);
        if (preview != null) {
            releaseMotion(preview);
        }
    }

    /**
     * Releases a preview slot: its model and motion are freed in the engine.
     */
    @Override
    public void releasePreviewSlot(int slot) {
        PreviewSlot preview = previewSlots.remove(slot);
        if (preview != null) {
            releaseModel(preview);
            releaseMotion(preview);
        }
        // The bone cache is cleared for every path, not just this slot's model.
        restBones.clear();
    }

    /**
     * Releases every preview slot.
     */
    @Override
    public void releasePreviewSlots() {
        for (PreviewSlot preview : previewSlots.values()) {
            releaseModel(preview);
            releaseMotion(preview);
        }
        // Cleared after the loop, because removing entries while iterating values() would throw.
        previewSlots.clear();
        restBones.clear();
    }

    /**
     * True while a motion is loaded in the slot, also after a motion played once has reached its
     * end.
     */
    @Override
    public boolean hasPreviewMotion(int slot) {
        PreviewSlot preview = previewSlots.get(slot);
        return preview != null && preview.vmd != 0L;
    }

    /**
     * The slot's current motion frame: 30 VMD frames per second of wall time since the motion
     * started, wrapped for a looping motion, held at the last frame for one played once; 0 with
     * no motion.
     */
    @Override
    public float getPreviewFrame(int slot) {
        PreviewSlot preview = previewSlots.get(slot);
        if (preview == null || preview.vmd == 0L || preview.totalFrames <= 0) {
            return 0.0f;
        }
        // E.g. 2.5 s since the start gives frame 75. A looping 60-frame motion wraps that to 15.
        float frame = (System.nanoTime() - preview.startNanos) / 1.0e9f * 30.0f;
        return preview.loop ? frame % preview.totalFrames : Math.min(frame, preview.totalFrames);
    }

    /**
     * The frame count of the slot's motion; 0 with no motion.
     */
    @Override
    public int getPreviewFrameCount(int slot) {
        PreviewSlot preview = previewSlots.get(slot);
        return preview != null && preview.vmd != 0L ? preview.totalFrames : 0;
    }

    /**
     * True when the slot's model is loaded and can be drawn.
     */
    @Override
    public boolean isPreviewReady(int slot) {
        PreviewSlot preview = previewSlots.get(slot);
        return preview != null && preview.pmx != 0L;
    }

    /**
     * Draws the slot's model through the render backend into the rectangle (x, y, w, h), turned
     * by rotation and moved by (panX, panY) pixels; nothing when the slot is not ready.
     */
    @Override
    public void drawPreview(int slot, int x, int y, int w, int h, FacingRotation rotation, float panX, float panY) {
        PreviewSlot preview = previewSlots.get(slot);
        if (preview == null || preview.pmx == 0L) {
            return;
        }
        Matrix4f matrix = previewMatrix(preview.bounds, preview.scale, x, y, w, h, rotation, panX, panY);
        // matrix.get writes column-major order, which Backend.drawModel expects.
        BackendHolder.getBackend().drawModel(preview.pmx, preview.bones, matrix.get(new float[16]), 1.0f);
    }

    /**
     * The faint placeholder shown while a preview slot is not ready: the player's loaded model
     * drawn in the rectangle at the given alpha; nothing when no model is loaded.
     */
    @Override
    public void drawPreviewPlaceholder(int x, int y, int w, int h, FacingRotation rotation, float alpha) {
        CsmModelHandle model = CsmClientRuntime.model();
        if (model == null || model.pmxPtr == 0L) {
            return;
        }
        float[] bounds = new float[6];
        DataFlowBridge.dfPmxGetBounds(model.pmxPtr, bounds);
        // Scale 1 and no pan, so the placeholder always just fits the rectangle.
        Matrix4f matrix = previewMatrix(bounds, 1.0f, x, y, w, h, rotation, 0.0f, 0.0f);
        BackendHolder.getBackend().drawModel(model.pmxPtr, model.bonesPtr, matrix.get(new float[16]), alpha);
    }

    /**
     * Projects a model-space point to the screen [x, y] where {@link #drawPreview} draws it with the
     * same arguments; null when the slot is not ready.
     */
    @Override
    public float[] projectPreviewPoint(int slot, int x, int y, int w, int h, FacingRotation rotation, float panX, float panY, float modelX, float modelY, float modelZ) {
        PreviewSlot preview = previewSlots.get(slot);
        if (preview == null || preview.pmx == 0L) {
            return null;
        }
        // Uses the same matrix as drawPreview, so the projected point lands where the model is
        // drawn.
        Vector3f point = previewMatrix(preview.bounds, preview.scale, x, y, w, h, rotation, panX, panY)
                .transformPosition(new Vector3f(modelX, modelY, modelZ));
        // Depth is dropped; only screen x and y are returned.
        return new float[] { point.x, point.y };
    }

    /**
     * Orthographic projection of a model into a GUI rectangle, as a column-major matrix from model
     * space to GUI pixels: a point p goes to
     * (x + w/2 + panX + k * r.x, y + h/2 + panY - k * r.y), where r = rotation * (p - c), c is the
     * centre of the bounds and k = scale / max(max(sizeX, sizeZ) / w, sizeY / h), so at scale 1 the
     * model's height or its wider horizontal size just fills the rectangle. Depth is kept (times k)
     * and not used.
     */
    private static Matrix4f previewMatrix(float[] bounds, float scale, int x, int y, int w, int h, FacingRotation rotation, float panX, float panY) {
        float sizeX = bounds[3] - bounds[0];
        float sizeY = bounds[4] - bounds[1];
        float sizeZ = bounds[5] - bounds[2];
        // Units per pixel along the tighter axis. E.g. a model 2 wide and 4 tall in a 100x100 box
        // gives max(0.02, 0.04) = 0.04, so k = 25 at scale 1.
        float fit = Math.max(Math.max(sizeX, sizeZ) / w, sizeY / h);
        // A model with zero size in every direction is drawn at scale itself, avoiding a division
        // by zero.
        float k = fit > 0.0f ? scale / fit : scale;
        // The steps act on a point last-first: centre on the bounds, rotate, scale with y flipped
        // for GUI y-down, then move to the rectangle centre plus pan.
        return new Matrix4f()
                .translate(x + w / 2.0f + panX, y + h / 2.0f + panY, 0.0f)
                .scale(k, -k, k)
                .rotate(new Quaternionf(rotation.x, rotation.y, rotation.z, rotation.w))
                .translate(-(bounds[0] + bounds[3]) / 2.0f, -(bounds[1] + bounds[4]) / 2.0f, -(bounds[2] + bounds[5]) / 2.0f);
    }

    /**
     * The live model-space position of bone boneIndex of the slot's model, from its bone buffer;
     * null when the slot is not ready or has no such bone.
     */
    @Override
    public float[] getPreviewBonePosition(int slot, int boneIndex) {
        PreviewSlot preview = previewSlots.get(slot);
        // Checks the bone buffer rather than the model. Both are set and cleared together.
        if (preview == null || preview.bones == 0L) {
            return null;
        }
        int count = DataFlowBridge.dfBoneBufferCount(preview.bones);
        if (boneIndex < 0 || boneIndex >= count) {
            return null;
        }
        // The engine copies all positions at once. The requested bone starts at boneIndex * 3.
        float[] world = new float[count * 3];
        DataFlowBridge.dfBoneBufferCopyWorldPositions(preview.bones, world, count);
        return new float[] { world[boneIndex * 3], world[boneIndex * 3 + 1], world[boneIndex * 3 + 2] };
    }

    /**
     * The descriptor's root bind position (x, y, z as its BindTransform holds them).
     */
    @Override
    public float[] getRootBindPosition(BoneDescriptor descriptor) {
        // A new array each call, so callers can change it without touching the descriptor.
        return new float[] { descriptor.root.x, descriptor.root.y, descriptor.root.z };
    }

    /**
     * The rest position (PMX model space) of the bone named boneName in the descriptor's model
     * file, read once per file through PartList; null when the file has no such bone or cannot be
     * read.
     */
    @Override
    public float[] getRestBonePosition(BoneDescriptor descriptor, String boneName) {
        // Keyed by the descriptor's model path. A failed read caches an empty list, so it is not
        // retried until a slot is released.
        List<PartList.PartEntry> parts = restBones.computeIfAbsent(descriptor.path, path -> {
            try {
                return PartList.loadParts(Path.of(path));
            } catch (Exception e) {
                System.err.println("[JaltaLix] Failed to read bones of '" + path + "': " + e.getMessage());
                return List.of();
            }
        });
        for (PartList.PartEntry part : parts) {
            // The first bone with that exact name wins.
            if (part.name.equals(boneName)) {
                return new float[] { part.bindX, part.bindY, part.bindZ };
            }
        }
        return null;
    }

    private static void releaseModel(PreviewSlot preview) {
        // Bones are freed before the model, and each handle is zeroed, so a second call frees
        // nothing again.
        if (preview.bones != 0L) {
            DataFlowBridge.dfBoneBufferDestroy(preview.bones);
            preview.bones = 0L;
        }
        if (preview.pmx != 0L) {
            DataFlowBridge.dfPmxDestroy(preview.pmx);
            preview.pmx = 0L;
        }
    }

    private static void releaseMotion(PreviewSlot preview) {
        if (preview.vmd != 0L) {
            DataFlowBridge.dfVmdDestroy(preview.vmd);
            preview.vmd = 0L;
        }
        // Reset even when there was no motion, so frame queries see 0.
        preview.totalFrames = 0;
    }
}
