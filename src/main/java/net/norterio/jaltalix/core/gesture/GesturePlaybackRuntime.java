package net.norterio.jaltalix.core.gesture;

import jaltalix.ModelAdapter;
import jaltalix.ModelHolder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.norterio.jaltalix.client.playback.VmdPlaybackController;
import net.norterio.jaltalix.core.playback.VmdPlayerRuntime;

/**
 * Plays a gesture slot's VMD on the player through {@link VmdPlayerRuntime}, the runtime that also
 * carries the scheduled playback. A gesture counts as active only while that runtime is still
 * playing its file; a playback or another gesture started later replaces it.
 */
public final class GesturePlaybackRuntime {
    private static final GesturePlaybackRuntime INSTANCE = new GesturePlaybackRuntime();

    private String activePath = "";

    private GesturePlaybackRuntime() {
    }

    public static GesturePlaybackRuntime get() {
        return INSTANCE;
    }

    /**
     * Plays the active model's saved slot. Returns false, leaving any running motion alone, when
     * the slot is empty or its VMD cannot be found or read.
     */
    public synchronized boolean playSlot(int slotIndex) {
        String modelDir = resolveModelDir();
        if (modelDir.isEmpty()) {
            return false;
        }
        // Reloads the slots on every call, so a play follows the active model's folder and
        // whatever was last saved there, not slots left over from an earlier model.
        GestureSlotManager.get().loadFromModel(modelDir);
        GestureSlotConfig[] slots = GestureSlotManager.get().getSlotsCopy();
        if (slotIndex < 0 || slotIndex >= slots.length || slots[slotIndex].isEmpty()) {
            return false;
        }
        GestureSlotConfig slot = slots[slotIndex];
        String vmdPath = resolveVmdPath(slot.vmdPath);
        if (vmdPath.isEmpty()) {
            return false;
        }
        // Checked before start so an unreadable VMD is rejected while the current motion keeps
        // playing; start replaces it at once.
        int totalFrames = probeVmdTotalFrames(vmdPath);
        if (totalFrames <= 0) {
            return false;
        }
        VmdPlayerRuntime.start(vmdPath, totalFrames, slot.loop, slot.loopStartFrame);
        // The same resolved string that start was given, so isActive can match it against the
        // snapshot's path with equals.
        activePath = vmdPath;
        return true;
    }

    /**
     * Forgets the gesture once its motion has ended or been replaced.
     */
    public synchronized void tick() {
        if (!activePath.isEmpty() && !isActive()) {
            activePath = "";
        }
    }

    public synchronized boolean isActive() {
        if (activePath.isEmpty()) {
            return false;
        }
        VmdPlayerRuntime.Snapshot snapshot = VmdPlayerRuntime.snapshot();
        // Matched by path only: a later start with another file ends the gesture, but a start of
        // the same file still counts as this gesture.
        return snapshot.active() && activePath.equals(snapshot.animationPath());
    }

    /**
     * Ends the gesture's motion; a motion that has replaced the gesture keeps playing.
     */
    public synchronized void stop() {
        if (isActive()) {
            VmdPlayerRuntime.stop();
        }
        // Cleared even when the gesture was already replaced.
        activePath = "";
    }

    /**
     * The slot's VMD as an absolute path, relative paths taken from the model folder; "" when it
     * is blank or no such file exists.
     */
    public static String resolveVmdPath(String slotVmdPath) {
        if (slotVmdPath == null || slotVmdPath.isBlank()) {
            return "";
        }
        Path path = Path.of(slotVmdPath);
        if (!path.isAbsolute()) {
            String modelDir = resolveModelDir();
            if (modelDir.isEmpty()) {
                return "";
            }
            path = Path.of(modelDir).resolve(path);
        }
        // Normalized so one file always yields one string, which the path comparison in isActive
        // relies on.
        path = path.toAbsolutePath().normalize();
        return Files.isRegularFile(path) ? path.toString() : "";
    }

    /**
     * The VMD's frame count as the engine reads it; 0 when the engine cannot load the file.
     */
    public static int probeVmdTotalFrames(String vmdPath) {
        return VmdPlaybackController.loadVmdTotalFrames(Path.of(vmdPath));
    }

    /**
     * The folder of the active model's PMX file, where its gesture slots are kept; "" when no
     * model is set.
     */
    public static String resolveModelDir() {
        ModelHolder holder = ModelAdapter.instance;
        if (holder == null || holder.getModelName() == null || holder.getModelName().isBlank()) {
            return "";
        }
        Path model = holder.getPath();
        // A model path with no parent, such as a root, gives "".
        Path folder = model != null ? model.toAbsolutePath().normalize().getParent() : null;
        return folder != null ? folder.toString() : "";
    }
}
