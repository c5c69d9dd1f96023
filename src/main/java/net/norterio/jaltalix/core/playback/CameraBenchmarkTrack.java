package net.norterio.jaltalix.core.playback;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

/**
 * The camera benchmark: a VMD file written beside the model that holds a still motion and a camera
 * track sweeping a fixed set of segments (orbit, dolly, zoom, orthographic), so one file serves as
 * both motion and camera.
 */
public final class CameraBenchmarkTrack {
    public static final String FILE_NAME = "jaltalix_camera_benchmark.vmd";

    private static final int TOTAL_FRAMES = 360;
    private static final float TWO_PI = (float) (Math.PI * 2.0);
    private static final float CENTER_Y = 10.0f;

    /**
     * Linear interpolation: control points (20, 20) and (107, 107). A bone key holds four rows of
     * x1, y1, x2, y2 for its four curves; a camera key holds x1, x2, y1, y2 for each of six curves.
     */
    private static final byte[] LINEAR_BONE_ROW = {
            20, 20, 20, 20, 20, 20, 20, 20, 107, 107, 107, 107, 107, 107, 107, 107};
    /**
     * Repeated six times in buildVmd: 24 bytes per camera key.
     */
    private static final byte[] LINEAR_CAMERA_CURVE = {20, 107, 20, 107};

    /**
     * Segment bounds must match the CAMERA_KEYS frames, or labels and camera moves drift apart.
     */
    private static final List<Segment> SEGMENTS = List.of(
            new Segment(0, 90, "Orbit: one turn around the model"),
            new Segment(90, 180, "Dolly: distance 45 to 15"),
            new Segment(180, 270, "Zoom: view angle 30° to 60°"),
            new Segment(270, TOTAL_FRAMES, "Orthographic: front view"));

    /**
     * Camera keys: frame, distance, yaw (radians), view angle (degrees), orthographic. Each
     * segment's sweep runs between two keys; the key at 269/270 is the cut into orthographic.
     */
    private static final CameraKey[] CAMERA_KEYS = {
            new CameraKey(0, -45.0f, 0.0f, 30, false),
            new CameraKey(90, -45.0f, TWO_PI, 30, false),
            new CameraKey(180, -15.0f, TWO_PI, 30, false),
            new CameraKey(269, -15.0f, TWO_PI, 60, false),
            new CameraKey(270, -30.0f, TWO_PI, 30, true),
            new CameraKey(TOTAL_FRAMES, -30.0f, TWO_PI, 30, true),
    };

    private CameraBenchmarkTrack() {
    }

    /**
     * Writes the benchmark VMD beside the model unless it is already there, and returns its path.
     */
    public static Path ensureBenchmarkCameraVmd(Path modelPath) throws IOException {
        if (modelPath == null) {
            throw new IOException("no model loaded");
        }
        Path target = modelPath.toAbsolutePath().normalize().resolveSibling(FILE_NAME);
        // An existing file is never rewritten, so a change to the keys reaches only folders that
        // lack the file.
        if (!Files.isRegularFile(target)) {
            Files.write(target, buildVmd());
        }
        return target;
    }

    public static int totalFrames() {
        return TOTAL_FRAMES;
    }

    /**
     * Names the segment at a frame, with its number and frame range, e.g. "2/4 Dolly: distance 45
     * to 15 (frames 90-180)"; blank outside the track. The text changes only between segments.
     */
    public static String describeFrameDetailed(float frame) {
        for (int i = 0; i < SEGMENTS.size(); i++) {
            Segment segment = SEGMENTS.get(i);
            boolean last = i == SEGMENTS.size() - 1;
            // Only the last segment includes its end, so frame 360, where a finished motion holds,
            // is still named and 90, 180 and 270 belong to the later segment.
            if (frame >= segment.start() && (frame < segment.end() || (last && frame <= segment.end()))) {
                return String.format(Locale.ROOT, "%d/%d %s (frames %d-%d)",
                        i + 1, SEGMENTS.size(), segment.label(), segment.start(), segment.end());
            }
        }
        return "";
    }

    public static boolean isBenchmarkPath(Path path) {
        // Only the file name is compared, so a file of this name in any folder counts.
        return path != null && path.getFileName() != null && FILE_NAME.equals(path.getFileName().toString());
    }

    private static byte[] buildVmd() {
        // Sized exactly: 30+20 header, 4+2×111 bone keys, 4 morph count, 4+6×61 camera keys, 4+4
        // light and shadow counts = 658 bytes. A change to any record layout must change this sum.
        ByteBuffer out = ByteBuffer.allocate(30 + 20 + 4 + 2 * 111 + 4 + 4 + CAMERA_KEYS.length * 61 + 4 + 4)
                .order(ByteOrder.LITTLE_ENDIAN);
        putText(out, "Vocaloid Motion Data 0002".getBytes(StandardCharsets.US_ASCII), 30);
        putText(out, "JaltaLix Benchmark".getBytes(StandardCharsets.US_ASCII), 20);

        // The motion: the centre bone held at rest from the first frame to the last.
        byte[] centerBone = "センター".getBytes(Charset.forName("Shift_JIS"));
        out.putInt(2);
        for (int frame : new int[] {0, TOTAL_FRAMES}) {
            putText(out, centerBone, 15);
            out.putInt(frame);
            out.putFloat(0.0f).putFloat(0.0f).putFloat(0.0f);
            // Quaternion (0, 0, 0, 1): no rotation.
            out.putFloat(0.0f).putFloat(0.0f).putFloat(0.0f).putFloat(1.0f);
            for (int i = 0; i < 64; i++) {
                // 64 bytes: the 16-byte row four times.
                out.put(LINEAR_BONE_ROW[i % 16]);
            }
        }

        out.putInt(0); // morph keys

        out.putInt(CAMERA_KEYS.length);
        for (CameraKey key : CAMERA_KEYS) {
            out.putInt(key.frame());
            out.putFloat(key.distance());
            // Camera target fixed at (0, CENTER_Y, 0); only the yaw varies in the rotation.
            out.putFloat(0.0f).putFloat(CENTER_Y).putFloat(0.0f);
            out.putFloat(0.0f).putFloat(key.yaw()).putFloat(0.0f);
            for (int i = 0; i < 24; i++) {
                out.put(LINEAR_CAMERA_CURVE[i % 4]);
            }
            out.putInt(key.viewAngle());
            out.put((byte) (key.orthographic() ? 1 : 0));
        }

        out.putInt(0); // light keys
        out.putInt(0); // self-shadow keys
        return out.array();
    }

    private static void putText(ByteBuffer out, byte[] text, int length) {
        byte[] field = new byte[length];
        // Longer text is cut to length; shorter text is zero-padded by the fresh array.
        System.arraycopy(text, 0, field, 0, Math.min(text.length, length));
        out.put(field);
    }

    private record Segment(int start, int end, String label) {}

    private record CameraKey(int frame, float distance, float yaw, int viewAngle, boolean orthographic) {}
}
