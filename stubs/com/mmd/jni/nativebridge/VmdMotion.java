// Stand-in for the native MMD engine (JNI): its VMD reader. Reads the bone, morph and camera key
// sections (later sections are not needed); the total is the highest key frame, and the camera
// keys are sampled by linear interpolation.
package com.mmd.jni.nativebridge;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class VmdMotion {
    private static final String HEADER = "Vocaloid Motion Data 0002";
    private static final int BONE_KEY_SIZE = 111;
    private static final int MORPH_KEY_SIZE = 23;
    private static final int CAMERA_KEY_SIZE = 61;

    record CameraKey(int frame, float distance, float[] position, float[] rotation, int viewAngle, boolean perspective) {
    }

    int totalFrames;
    final List<CameraKey> cameraKeys = new ArrayList<>();

    private VmdMotion() {
    }

    static VmdMotion read(Path path) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(path)).order(ByteOrder.LITTLE_ENDIAN);
        byte[] header = new byte[30];
        in.get(header);
        if (!new String(header, 0, HEADER.length(), StandardCharsets.US_ASCII).equals(HEADER)) {
            throw new IOException("Not a VMD 0002 file");
        }
        in.position(in.position() + 20); // model name (Shift_JIS)
        VmdMotion motion = new VmdMotion();

        int boneKeys = readCount(in, BONE_KEY_SIZE);
        for (int i = 0; i < boneKeys; i++) {
            // name 15, frame, position 3f, rotation 4f, interpolation 64
            int start = in.position();
            motion.addFrame(in.getInt(start + 15));
            in.position(start + BONE_KEY_SIZE);
        }
        int morphKeys = readCount(in, MORPH_KEY_SIZE);
        for (int i = 0; i < morphKeys; i++) {
            // name 15, frame, weight
            int start = in.position();
            motion.addFrame(in.getInt(start + 15));
            in.position(start + MORPH_KEY_SIZE);
        }
        int cameraKeys = readCount(in, CAMERA_KEY_SIZE);
        for (int i = 0; i < cameraKeys; i++) {
            int frame = in.getInt();
            float distance = in.getFloat();
            float[] position = {in.getFloat(), in.getFloat(), in.getFloat()};
            float[] rotation = {in.getFloat(), in.getFloat(), in.getFloat()};
            in.position(in.position() + 24); // interpolation
            int viewAngle = in.getInt();
            boolean perspective = in.get() == 0;
            motion.cameraKeys.add(new CameraKey(frame, distance, position, rotation, viewAngle, perspective));
            motion.addFrame(frame);
        }
        motion.cameraKeys.sort(Comparator.comparingInt(CameraKey::frame));
        return motion;
    }

    boolean evaluateCamera(float frame, float[] out) {
        if (cameraKeys.isEmpty()) {
            return false;
        }
        CameraKey from = cameraKeys.getFirst();
        CameraKey to = from;
        float t = 0.0f;
        if (frame >= cameraKeys.getLast().frame()) {
            from = cameraKeys.getLast();
            to = from;
        } else if (frame > from.frame()) {
            int next = 1;
            while (cameraKeys.get(next).frame() <= frame) {
                next++;
            }
            from = cameraKeys.get(next - 1);
            to = cameraKeys.get(next);
            t = (frame - from.frame()) / (to.frame() - from.frame());
        }
        for (int axis = 0; axis < 3; axis++) {
            out[axis] = lerp(from.position()[axis], to.position()[axis], t);
            out[3 + axis] = lerp(from.rotation()[axis], to.rotation()[axis], t);
        }
        out[6] = lerp(from.distance(), to.distance(), t);
        out[7] = (float) Math.toRadians(lerp(from.viewAngle(), to.viewAngle(), t));
        out[8] = from.perspective() ? 1.0f : 0.0f;
        return true;
    }

    private void addFrame(int frame) {
        totalFrames = Math.max(totalFrames, frame);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /** A section's key count, or 0 when the file ends before the section. */
    private static int readCount(ByteBuffer in, int keySize) throws IOException {
        if (in.remaining() < 4) {
            return 0;
        }
        int count = in.getInt();
        if (count < 0 || (long) count * keySize > in.remaining()) {
            throw new IOException("Truncated VMD section");
        }
        return count;
    }
}
