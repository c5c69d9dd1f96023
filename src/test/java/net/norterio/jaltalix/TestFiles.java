package net.norterio.jaltalix;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Writers for the small files the tests need: PMX 2.0 models, VMD motions and WAV sounds.
 */
public final class TestFiles {
    /** A bone at its rest position; parent -1 is a root. */
    public record Bone(String name, float x, float y, float z, int parent) {
    }

    /** A motion key of one bone at a frame. */
    public record BoneKey(String name, int frame) {
    }

    /** A camera key: rotation in radians, view angle in degrees. */
    public record CameraKey(int frame, float distance, float x, float y, float z,
                            float rx, float ry, float rz, int viewAngle, boolean perspective) {
    }

    /**
     * VMD names are fixed-width Shift_JIS fields.
     */
    private static final Charset SJIS = Charset.forName("Shift_JIS");

    private TestFiles() {
    }

    /**
     * A PMX 2.0 model (UTF-16LE text, vertex and bone index size 2) with one triangle fan over the
     * given vertices, no textures or materials, and the given bones.
     */
    public static Path pmx(Path path, float[][] vertices, List<Bone> bones) throws IOException {
        // 64 KiB holds the small test models; write keeps only what was put.
        ByteBuffer out = ByteBuffer.allocate(1 << 16).order(ByteOrder.LITTLE_ENDIAN);
        out.put("PMX ".getBytes(StandardCharsets.US_ASCII)).putFloat(2.0f).put((byte) 8);
        // UTF-16LE text, no extra UV, 2-byte vertex and bone indices, 1-byte texture, material,
        // morph and rigid-body indices.
        out.put(new byte[] {0, 0, 2, 1, 1, 2, 1, 1});
        for (int i = 0; i < 4; i++) {
            // Name and English name "test"; both comments empty.
            text(out, i < 2 ? "test" : "");
        }
        out.putInt(vertices.length);
        for (float[] v : vertices) {
            // Position, normal (0, 0, 1), UV (0, 0).
            out.putFloat(v[0]).putFloat(v[1]).putFloat(v[2]).putFloat(0).putFloat(0).putFloat(1).putFloat(0).putFloat(0);
            // Weight type 0: fully bound to bone 0, as a 2-byte index; then edge scale 1.
            out.put((byte) 0).putShort((short) 0).putFloat(1.0f);
        }
        // One face index per vertex, 2 bytes each.
        out.putInt(vertices.length);
        for (int i = 0; i < vertices.length; i++) {
            out.putShort((short) i);
        }
        // No textures, no materials, then the bones.
        out.putInt(0).putInt(0).putInt(bones.size());
        for (Bone bone : bones) {
            text(out, bone.name());
            text(out, bone.name());
            // Parent in 2 bytes, so -1 is written as 0xFFFF; deform layer 0.
            out.putFloat(bone.x()).putFloat(bone.y()).putFloat(bone.z()).putShort((short) bone.parent()).putInt(0);
            // 0x001A is rotatable, visible and enabled. Bit 0x0001 is clear, so the tail is the
            // offset (0, 1, 0).
            out.putShort((short) 0x001A).putFloat(0).putFloat(1).putFloat(0);
        }
        // No morphs, display frames, rigid bodies or joints.
        out.putInt(0).putInt(0).putInt(0).putInt(0);
        return write(path, out);
    }

    /**
     * A VMD motion ("Vocaloid Motion Data 0002") with bone and camera keys and no morph keys.
     */
    public static Path vmd(Path path, List<BoneKey> bones, List<CameraKey> cameras) throws IOException {
        // 62 bytes of header and the three counts, 111 per bone key, 61 per camera key; write
        // keeps only what was put.
        ByteBuffer out = ByteBuffer.allocate(62 + bones.size() * 111 + 4 + cameras.size() * 61).order(ByteOrder.LITTLE_ENDIAN);
        fixed(out, "Vocaloid Motion Data 0002".getBytes(StandardCharsets.US_ASCII), 30);
        fixed(out, "test".getBytes(SJIS), 20);
        out.putInt(bones.size());
        for (BoneKey key : bones) {
            fixed(out, key.name().getBytes(SJIS), 15);
            // Frame, position (0, 0, 0), identity rotation (0, 0, 0, 1).
            out.putInt(key.frame()).putFloat(0).putFloat(0).putFloat(0).putFloat(0).putFloat(0).putFloat(0).putFloat(1);
            // 64 zero bytes of interpolation.
            out.put(new byte[64]);
        }
        // No morph keys, then the camera keys.
        out.putInt(0).putInt(cameras.size());
        for (CameraKey key : cameras) {
            out.putInt(key.frame()).putFloat(key.distance()).putFloat(key.x()).putFloat(key.y()).putFloat(key.z());
            out.putFloat(key.rx()).putFloat(key.ry()).putFloat(key.rz()).put(new byte[24]);
            // The byte is 0 for perspective and 1 for orthographic.
            out.putInt(key.viewAngle()).put((byte) (key.perspective() ? 0 : 1));
        }
        return write(path, out);
    }

    /**
     * A motion of one bone with keys at frame 0 and the last frame.
     */
    public static Path vmd(Path path, int lastFrame) throws IOException {
        // The motion's frame count is lastFrame.
        return vmd(path, List.of(new BoneKey("センター", 0), new BoneKey("センター", lastFrame)), List.of());
    }

    /**
     * A 16-bit mono PCM WAV of silence at 8000 Hz.
     */
    public static Path wav(Path path, float seconds) throws IOException {
        // 8000 samples a second: 0.5 s is 4000 samples, 8000 data bytes.
        int samples = Math.round(seconds * 8000);
        ByteBuffer out = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file size less 8: the 36 header bytes after it plus the data.
        out.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        out.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        // Byte rate 8000 × 2 = 16000, block align 2, 16 bits.
        out.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        out.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        // The position moves to the end so the zero samples are written as silence.
        return write(path, out.position(out.capacity()));
    }

    private static Path write(Path path, ByteBuffer out) throws IOException {
        // toAbsolutePath gives a bare file name a parent directory to create.
        Files.createDirectories(path.toAbsolutePath().getParent());
        byte[] bytes = new byte[out.position()];
        out.flip().get(bytes);
        return Files.write(path, bytes);
    }

    private static void text(ByteBuffer out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_16LE);
        out.putInt(bytes.length).put(bytes);
    }

    private static void fixed(ByteBuffer out, byte[] bytes, int size) {
        byte[] field = new byte[size];
        // Longer input is cut to size; shorter is zero-padded.
        System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, size));
        out.put(field);
    }
}
