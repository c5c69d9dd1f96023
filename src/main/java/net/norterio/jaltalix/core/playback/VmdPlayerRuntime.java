package net.norterio.jaltalix.core.playback;

/**
 * The one motion VMD that overrides the player's animation: the scheduled playback, the camera
 * benchmark and gestures all play through it. The frame advances by game time, 30 VMD frames per
 * second, that is 1.5 frames per client tick.
 */
public final class VmdPlayerRuntime {
    /**
     * 30 VMD frames per second over 20 ticks per second = 1.5 frames per tick.
     */
    private static final float FRAMES_PER_TICK = 30.0f / 20.0f;

    private static boolean active;
    private static float frame;
    private static String animationPath = "";
    private static int totalFrames;
    private static boolean loop;
    private static int loopStartFrame;

    private VmdPlayerRuntime() {
    }

    /**
     * Replaces whatever motion was playing and starts this one at frame 0; a looping one wraps to
     * frame 0.
     */
    public static synchronized void start(String path, int frames, boolean shouldLoop) {
        start(path, frames, shouldLoop, 0);
    }

    /**
     * As above, but a looping motion continues from loopStart past its last frame; a loop start
     * outside the motion counts as 0.
     */
    public static synchronized void start(String path, int frames, boolean shouldLoop, int loopStart) {
        active = true;
        frame = 0.0f;
        animationPath = path != null ? path : "";
        totalFrames = frames;
        loop = shouldLoop;
        // E.g. loopStart 400 in a 360-frame motion becomes 0.
        loopStartFrame = loopStart > 0 && loopStart < frames ? loopStart : 0;
    }

    public static synchronized void stop() {
        active = false;
        frame = 0.0f;
        animationPath = "";
        // loopStartFrame is left as it is; every start sets it again.
        totalFrames = 0;
        loop = false;
    }

    /**
     * Advances the active motion by one client tick. A looping motion wraps past its last frame to
     * its loop start frame; any other motion ends there, keeping its path and last frame in the
     * snapshot.
     */
    public static synchronized void tick() {
        if (!active) {
            return;
        }
        frame += FRAMES_PER_TICK;
        if (frame >= totalFrames) {
            if (loop && totalFrames > 0) {
                // E.g. 360 frames, loop start 100: frame 359.5 + 1.5 = 361 wraps to 100 + 1 % 260
                // = 101. The totalFrames > 0 check keeps a zero-length loop from a float modulo by
                // zero.
                frame = loopStartFrame + (frame - totalFrames) % (totalFrames - loopStartFrame);
            } else {
                // Clamped to the last frame; the path stays in the snapshot.
                frame = totalFrames;
                active = false;
            }
        }
    }

    public static synchronized Snapshot snapshot() {
        return new Snapshot(active, frame, animationPath);
    }

    /**
     * The motion state at one moment; frame is in VMD frames (30 per second) and may be
     * fractional.
     */
    public record Snapshot(boolean active, float frame, String animationPath) {}
}
