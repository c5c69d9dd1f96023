/*
 * Base class for a model back end that drives previews, part picking, transforms, motion playback
 * and background music. Subclasses must supply path, name, scale, texture, description and config.
 * Every other hook is a no-op or returns a neutral value (false, 0, "", null, an empty list, or
 * the caller's default depth), so a subclass overrides only what it supports. Shorter overloads of
 * loadPreviewModel and describe forward to the full forms, defaulting to slot 0, LogLevel.INFO and
 * an empty suffix. Runnables queued with enqueue wait in pendingTasks until runPending runs them
 * in order.
 */
package jaltalix;

import jaltalix.PartList.PartEntry;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public abstract class ModelAdapter {
    /**
     * Static, so one ModelHolder is shared across all code and belongs to no adapter object; it is
     * public, so any caller can replace it, and getInstance and setInstance read and write the
     * same field.
     */
    public static ModelHolder instance;

    private static ModelHolder getInstance() {
        return instance;
    }

    private static void setInstance(ModelHolder value) {
        instance = value;
    }

    public abstract Path getPath();

    public abstract Path getBasePath();

    public abstract void setModelName(String modelName);

    public abstract String getModelName();

    public abstract float getScale();

    public abstract String getTexturePath();

    public abstract void setTexture(String slot, String texturePath, float scale);

    public abstract String getDescription();

    public abstract ModelConfig getConfig();

    public abstract void setConfig(ModelConfig config);

    /**
     * Creates a new ModelSettings on each call; a subclass can override it to return its own
     * settings.
     */
    public ModelSettings createSettings() {
        return new ModelSettings();
    }

    /**
     * Defaults the log level to INFO and forwards to the three-argument overload, which does
     * nothing unless a subclass overrides it.
     */
    public void loadPreviewModel(int slot, String modelPath) {
        loadPreviewModel(slot, modelPath, LogLevel.INFO);
    }

    public void loadPreviewModel(int slot, String modelPath, LogLevel level) {}

    /**
     * These private overloads, isEnabled and resetFrame all work on slot 0.
     */
    private void loadPreviewModel(String modelPath) {
        loadPreviewModel(0, modelPath, LogLevel.INFO);
    }

    private void loadPreviewModel(String modelPath, LogLevel level) {
        loadPreviewModel(0, modelPath, level);
    }

    public void drawPreview(int slot, int x, int y, int w, int h, FacingRotation rotation, float panX, float panY) {}

    /**
     * The base reports no preview as ready, so isEnabled is false unless a subclass overrides
     * this.
     */
    public boolean isPreviewReady(int slot) {
        return false;
    }

    private boolean isEnabled() {
        return isPreviewReady(0);
    }

    public void onPointer(int x, int y) {}

    public void releasePreviewSlot(int slot) {}

    public void releasePreviewSlots() {}

    /**
     * Releases only slot 0; releasePreviewSlots is the hook for all slots.
     */
    private void resetFrame() {
        releasePreviewSlot(0);
    }

    public void drawPreviewPlaceholder(int x, int y, int w, int h, FacingRotation rotation, float alpha) {}

    public void onDraw(int x, int y, int z, int width, FacingRotation face) {}

    public void setBounds(int x, int y, int z, int width) {}

    public void drawPart(int index, int x, int y, int z, int width, FacingRotation face, float zPos, float scale) {}

    public void onClose() {}

    public String getPartName() {
        return null;
    }

    public void renderLayer(int x, int y, int z, int width, FacingRotation face, float zPos, float scale) {}

    public void onHover(int x, int y, int z, int width, FacingRotation face) {}

    private static void clearCache() {}

    private static void flushCache() {}

    private static boolean isSupported() {
        return false;
    }

    private static String getDefaultName() {
        return "";
    }

    public int getIndex(int modelId) {
        return 0;
    }

    public void applyNames(int index, List<String> names) {}

    public void collectNames(int index, List<String> names) {}

    public void stopPreviewMotion(int slot) {}

    public void playPreviewMotion(int slot, String vmdPath, boolean loop) {}

    public void setEnabled(boolean enabled) {}

    public boolean isReady() {
        return false;
    }

    public void setScale(float scale) {}

    public void onSelect(int index) {}

    public void setHidden(boolean hidden) {}

    public void setLocked(boolean locked) {}

    /**
     * Defaults to true, unlike the other boolean hooks, which default to false.
     */
    public boolean isFirstPerson() {
        return true;
    }

    public void onUpdate() {}

    public String getDisplayName() {
        return "";
    }

    public boolean hasPreviewMotion(int slot) {
        return false;
    }

    public float getPreviewFrame(int slot) {
        return 0.0f;
    }

    public int getPreviewFrameCount(int slot) {
        return 0;
    }

    public String getTag() {
        return "";
    }

    public void playBgm(String path, boolean loop) {}

    public void restorePreviewAnimation() {}

    public boolean isDirty() {
        return false;
    }

    public String getBgmPath() {
        return "";
    }

    public void setBgmPaused(boolean paused) {}

    public void setSmooth(boolean smooth) {}

    public void seekBgm(float seconds) {}

    public float getBgmPosition() {
        return 0.0f;
    }

    public float getTickProgress() {
        return 0.0f;
    }

    public boolean matches(String value, boolean includeAlpha, boolean includeTint) {
        return false;
    }

    /**
     * Both describe overloads pass an empty suffix to describeFull; this private form always asks
     * for detailed output.
     */
    private List<String> describe(String prefix, ItemStack stack) {
        return describeFull(prefix, stack, true, "");
    }

    public List<String> describe(String prefix, ItemStack stack, boolean detailed) {
        return describeFull(prefix, stack, detailed, "");
    }

    /**
     * List.of() is unmodifiable, so a caller that adds to the default result gets an
     * UnsupportedOperationException.
     */
    public List<String> describeFull(String prefix, ItemStack stack, boolean detailed, String suffix) {
        return List.of();
    }

    public void applyParts(int index, boolean immediate, List<PartEntry> candidates, int priority) {}

    public void renderPartAt(int index, int x, int y, int z, int width, FacingRotation face, float zPos, float scale) {}

    /**
     * The float[] hooks return null rather than an empty array by default, so callers must check
     * for null before indexing.
     */
    public float[] projectPreviewPoint(int slot, int x, int y, int w, int h, FacingRotation rotation, float panX, float panY, float modelX, float modelY, float modelZ) {
        return null;
    }

    public float[] computeRotations(int index, int x, int y, int z, int width, FacingRotation face, float zPos, float baseScale, float rotX, float rotY, float rotZ) {
        return null;
    }

    public float[] getPreviewBonePosition(int slot, int boneIndex) {
        return null;
    }

    public float[] getRestBonePosition(BoneDescriptor descriptor, String boneName) {
        return null;
    }

    public float[] getRootBindPosition(BoneDescriptor descriptor) {
        return null;
    }

    public float[] getOffset(int partIndex, int targetKind) {
        return null;
    }

    public String getPartTexture(int partIndex) {
        return "";
    }

    public String getPartModel(int partIndex) {
        return "";
    }

    public String getPartLabel(int partIndex) {
        return "";
    }

    public boolean isPartVisible(int partIndex) {
        return false;
    }

    public boolean isPartEnabled(int partIndex) {
        return false;
    }

    public PoseFrame getPose(int frameIndex, int layerIndex) {
        return null;
    }

    public FacingRotation getPartState(int layerIndex, int slot) {
        return null;
    }

    public void setPreviewScale(int slot, float scale) {}

    public float getPartValue(int layerIndex) {
        return 0.0f;
    }

    public void setPartTransforms(int layerIndex, Map<Integer, float[]> values) {}

    public void setPartTransform(int layerIndex, BoneDescriptor bone) {}

    public void onPartChanged(int layerIndex) {}

    public void onEquip(ItemStack stack) {}

    public boolean handleGui(int mouseX, GuiGraphics graphics, int x, int y, int z, int width, FacingRotation face, float zPos, float scale) {
        return false;
    }

    public boolean handleMouse(int button, int x, int y, int z, int width, FacingRotation face, float zPos, float scale, double mouseX, double mouseY) {
        return false;
    }

    public void setPartColor(int index, int x, int y, int z, int width, FacingRotation face, float zPos, float scale, int color, int target) {}

    public void setPartTint(int index, int x, int y, int z, int width, FacingRotation face, float zPos, float scale, float opacity, float offset, float span, int color, int target) {}

    /**
     * Both pick hooks return 0 when not overridden.
     */
    public int pickPart(int index, int x, int y, int z, int width, FacingRotation face, float zPos, float scale, int dimension, double depth, double bias) {
        return 0;
    }

    public int pickPartDetailed(int index, int x, int y, int z, int width, FacingRotation face, float zPos, float scale, float opacity, float offset, float span, int dimension, double depth, double bias) {
        return 0;
    }

    /**
     * Returns the caller's defaultDepth unchanged, so without an override a hit test falls back to
     * whatever depth the caller chose.
     */
    public float computeHitDepth(int index, int x, int y, int z, int width, FacingRotation face, float zPos, float scale, int pickIndex, int viewKind, double startX, double startY, double startZ, double startW, float defaultDepth) {
        return defaultDepth;
    }

    public float computeHitDepthDetailed(int index, int x, int y, int z, int width, FacingRotation face, float zPos, float scale, float opacity, float offset, float span, int pickIndex, int viewKind, double startX, double startY, double startZ, double startW, float defaultDepth) {
        return defaultDepth;
    }

    public float[] getPartBounds(int partIndex, int x, int y, int z, int width, FacingRotation face, float zPos, float scale) {
        return null;
    }

    public float[] getPartBoundsAt(int partIndex, int x, int y, int z, int width, FacingRotation face, float zPos, float scale, float offsetU, float offsetV, float span) {
        return null;
    }

    /**
     * Final fixes the list reference, but the list itself is public, so any caller can add or
     * remove tasks without going through enqueue.
     */
    public final List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Only appends the task; nothing runs until runPending.
     */
    public final void enqueue(Runnable task) {
        pendingTasks.add(task);
    }

    /**
     * Drops queued tasks without running them.
     */
    private void clearPending() {
        pendingTasks.clear();
    }

    /**
     * Runs tasks in the order they were added, then clears the list once the loop ends. If a task
     * throws, the loop stops before the clear, so every task stays queued, including those that
     * already ran.
     */
    private void runPending() {
        if (pendingTasks.isEmpty()) {
            return;
        }
        for (Runnable task : pendingTasks) {
            task.run();
        }
        pendingTasks.clear();
    }
}
