package jaltalix;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the bone list of a PMX 2.0/2.1 model file: index, name, parent and rest position of each
 * bone, in file order.
 */
public final class PartList {
    /**
     * One bone. The bind position is in model units and PMX axes; the parent index is -1 for a
     * root bone.
     */
    public static final class PartEntry {
        public final int index;
        public final String name;
        public final int parentIndex;
        public final float bindX;
        public final float bindY;
        public final float bindZ;

        public PartEntry(int index, String name, int parentIndex, float bindX, float bindY, float bindZ) {
            this.index = index;
            this.name = name;
            this.parentIndex = parentIndex;
            this.bindX = bindX;
            this.bindY = bindY;
            this.bindZ = bindZ;
        }
    }

    private PartList() {
    }

    /**
     * Skips the header, model info, vertices, faces, textures and materials to reach the bones.
     * The name is the bone's local (Japanese) name. A truncated file throws a runtime exception.
     */
    public static List<PartEntry> loadParts(Path pmx) throws IOException {
        // The whole file is read into memory. PMX stores every number little-endian.
        ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(pmx)).order(ByteOrder.LITTLE_ENDIAN);
        byte[] magic = new byte[4];
        in.get(magic);
        // The PMX magic is four ASCII bytes ending in a space.
        if (!"PMX ".equals(new String(magic, StandardCharsets.US_ASCII))) {
            throw new IOException("Not a PMX file: " + pmx);
        }
        // The version float is skipped, not checked.
        in.getFloat();
        // The globals are sized by their count byte and read by index up to 5, so a count under 6
        // throws.
        byte[] globals = new byte[in.get()];
        in.get(globals);
        // 1 means UTF-8; any other value is read as UTF-16LE.
        Charset encoding = globals[0] == 1 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16LE;
        int extraUvs = globals[1];
        int vertexIndexSize = globals[2];
        int textureIndexSize = globals[3];
        // Index 4, the material index size, is not needed to reach the bones.
        int boneIndexSize = globals[5];

        // Model name and comment, each in local and English.
        for (int i = 0; i < 4; i++) {
            skipText(in);
        }

        int vertexCount = in.getInt();
        for (int i = 0; i < vertexCount; i++) {
            // Position, normal and UV, then four floats per additional UV.
            skip(in, 32 + 16 * extraUvs);
            int deform = in.get();
            switch (deform) {
                // BDEF1 has one index; BDEF2 has two indices and a weight. BDEF4 and QDEF have
                // four indices and four weights, so with 2-byte indices that is 24 bytes. SDEF has
                // two indices, a weight and three vectors (36 bytes).
                case 0 -> skip(in, boneIndexSize);
                case 1 -> skip(in, 2 * boneIndexSize + 4);
                case 2, 4 -> skip(in, 4 * boneIndexSize + 16);
                case 3 -> skip(in, 2 * boneIndexSize + 4 + 36);
                default -> throw new IOException("Unknown PMX weight deform type " + deform);
            }
            // Edge scale.
            skip(in, 4);
        }

        // The count is of vertex indices (three per triangle), not of faces.
        skip(in, in.getInt() * vertexIndexSize);

        int textureCount = in.getInt();
        for (int i = 0; i < textureCount; i++) {
            skipText(in);
        }

        int materialCount = in.getInt();
        for (int i = 0; i < materialCount; i++) {
            skipText(in);
            skipText(in);
            // Diffuse, specular, strength, ambient, flags, edge colour and edge size.
            skip(in, 16 + 12 + 4 + 12 + 1 + 16 + 4);
            // Texture index, sphere texture index and sphere mode byte.
            skip(in, 2 * textureIndexSize + 1);
            // Toon: 0 = a texture index, 1 = one of the ten shared toons.
            skip(in, in.get() == 0 ? textureIndexSize : 1);
            // Memo text.
            skipText(in);
            // Face count.
            skip(in, 4);
        }

        int boneCount = in.getInt();
        List<PartEntry> parts = new ArrayList<>(boneCount);
        for (int i = 0; i < boneCount; i++) {
            // The English name that follows is skipped.
            String name = readText(in, encoding);
            skipText(in);
            float x = in.getFloat();
            float y = in.getFloat();
            float z = in.getFloat();
            int parentIndex = readIndex(in, boneIndexSize);
            // Deform layer.
            skip(in, 4);
            // Masked so the flags read as an unsigned 16-bit value.
            int flags = in.getShort() & 0xFFFF;
            // With bit 0x0001 the tail is a bone index; without it, a 12-byte offset.
            skip(in, (flags & 0x0001) != 0 ? boneIndexSize : 12);
            // Rotation or move inheritance stores a parent bone index and a weight.
            if ((flags & 0x0300) != 0) {
                skip(in, boneIndexSize + 4);
            }
            // Fixed axis vector.
            if ((flags & 0x0400) != 0) {
                skip(in, 12);
            }
            // Local X and Z axes, two vectors.
            if ((flags & 0x0800) != 0) {
                skip(in, 24);
            }
            // External parent key.
            if ((flags & 0x2000) != 0) {
                skip(in, 4);
            }
            if ((flags & 0x0020) != 0) {
                // Target, loop count and limit angle, then the links.
                skip(in, boneIndexSize + 8);
                int linkCount = in.getInt();
                for (int link = 0; link < linkCount; link++) {
                    skip(in, boneIndexSize);
                    // A limited link stores its lower and upper angle vectors.
                    if (in.get() == 1) {
                        skip(in, 24);
                    }
                }
            }
            // The index is the file position that other bones' parent indices refer to.
            parts.add(new PartEntry(i, name, parentIndex, x, y, z));
        }
        return parts;
    }

    private static String readText(ByteBuffer in, Charset encoding) {
        // The length prefix counts bytes, not characters.
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        return new String(bytes, encoding);
    }

    private static void skipText(ByteBuffer in) {
        skip(in, in.getInt());
    }

    private static void skip(ByteBuffer in, int bytes) {
        // Moving past the end of the buffer throws IllegalArgumentException; this is how a
        // truncated file fails.
        in.position(in.position() + bytes);
    }

    /**
     * Bone indices are signed, so -1 (no bone) reads back as -1 at every index size.
     */
    private static int readIndex(ByteBuffer in, int size) {
        return switch (size) {
            case 1 -> in.get();
            case 2 -> in.getShort();
            // Any other size is read as four bytes.
            default -> in.getInt();
        };
    }
}
