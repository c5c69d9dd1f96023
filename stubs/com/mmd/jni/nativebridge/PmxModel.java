// Stand-in for the native MMD engine (JNI): its PMX 2.0/2.1 reader. Reads the whole model section by
// section and keeps the vertex bounds and the bones (Japanese name, rest position, parent).
package com.mmd.jni.nativebridge;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class PmxModel {
    record Bone(String name, float[] position, int parent) {
    }

    final float[] bounds = new float[6];
    final List<Bone> bones = new ArrayList<>();

    private final ByteBuffer in;
    private Charset encoding;
    private int additionalUvs;
    private int vertexIndexSize;
    private int textureIndexSize;
    private int boneIndexSize;

    private PmxModel(ByteBuffer in) {
        this.in = in;
    }

    static PmxModel read(Path path) throws IOException {
        PmxModel model = new PmxModel(ByteBuffer.wrap(Files.readAllBytes(path)).order(ByteOrder.LITTLE_ENDIAN));
        model.readAll();
        return model;
    }

    private void readAll() throws IOException {
        byte[] magic = new byte[4];
        in.get(magic);
        if (!"PMX ".equals(new String(magic, StandardCharsets.US_ASCII))) {
            throw new IOException("Not a PMX file");
        }
        in.getFloat(); // version 2.0 / 2.1
        int globalsCount = in.get() & 0xFF;
        if (globalsCount < 8) {
            throw new IOException("PMX globals too short: " + globalsCount);
        }
        byte[] globals = new byte[globalsCount];
        in.get(globals);
        encoding = switch (globals[0]) {
            case 0 -> StandardCharsets.UTF_16LE;
            case 1 -> StandardCharsets.UTF_8;
            default -> throw new IOException("Unknown PMX text encoding: " + globals[0]);
        };
        additionalUvs = globals[1];
        vertexIndexSize = checkIndexSize(globals[2]);
        textureIndexSize = checkIndexSize(globals[3]);
        checkIndexSize(globals[4]); // material
        boneIndexSize = checkIndexSize(globals[5]);
        checkIndexSize(globals[6]); // morph
        checkIndexSize(globals[7]); // rigid body

        for (int i = 0; i < 4; i++) {
            readText(); // model name jp/en, comment jp/en
        }
        readVertices();
        int indexCount = readCount();
        for (int i = 0; i < indexCount; i++) {
            readVertexIndex();
        }
        int textureCount = readCount();
        for (int i = 0; i < textureCount; i++) {
            readText();
        }
        readMaterials();
        readBones();
    }

    private void readVertices() throws IOException {
        int count = readCount();
        float[] min = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
        float[] max = {Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        for (int i = 0; i < count; i++) {
            for (int axis = 0; axis < 3; axis++) {
                float value = in.getFloat();
                min[axis] = Math.min(min[axis], value);
                max[axis] = Math.max(max[axis], value);
            }
            skip(12 + 8 + 16 * additionalUvs); // normal, uv, additional uvs
            int weightType = in.get();
            switch (weightType) {
                case 0 -> readBoneIndex(); // BDEF1
                case 1 -> { // BDEF2
                    readBoneIndex();
                    readBoneIndex();
                    skip(4);
                }
                case 2, 4 -> { // BDEF4, QDEF
                    for (int b = 0; b < 4; b++) {
                        readBoneIndex();
                    }
                    skip(16);
                }
                case 3 -> { // SDEF: two bones, weight, C, R0, R1
                    readBoneIndex();
                    readBoneIndex();
                    skip(4 + 36);
                }
                default -> throw new IOException("Unknown PMX weight type: " + weightType);
            }
            skip(4); // edge scale
        }
        if (count > 0) {
            System.arraycopy(min, 0, bounds, 0, 3);
            System.arraycopy(max, 0, bounds, 3, 3);
        }
    }

    private void readMaterials() throws IOException {
        int count = readCount();
        for (int i = 0; i < count; i++) {
            readText();
            readText();
            // diffuse 4f, specular 3f, specular strength, ambient 3f, flags, edge colour 4f, edge size
            skip(16 + 12 + 4 + 12 + 1 + 16 + 4);
            readIndex(textureIndexSize); // texture
            readIndex(textureIndexSize); // sphere texture
            skip(1); // sphere mode
            if (in.get() == 0) {
                readIndex(textureIndexSize); // own toon texture
            } else {
                skip(1); // shared toon number
            }
            readText(); // memo
            in.getInt(); // face count
        }
    }

    private void readBones() throws IOException {
        int count = readCount();
        for (int i = 0; i < count; i++) {
            String name = readText();
            readText(); // English name
            float[] position = {in.getFloat(), in.getFloat(), in.getFloat()};
            int parent = readBoneIndex();
            in.getInt(); // layer
            int flags = in.getShort() & 0xFFFF;
            if ((flags & 0x0001) != 0) {
                readBoneIndex(); // tail bone
            } else {
                skip(12); // tail offset
            }
            if ((flags & (0x0100 | 0x0200)) != 0) {
                readBoneIndex(); // inherited bone
                skip(4); // weight
            }
            if ((flags & 0x0400) != 0) {
                skip(12); // fixed axis
            }
            if ((flags & 0x0800) != 0) {
                skip(24); // local axes
            }
            if ((flags & 0x2000) != 0) {
                skip(4); // external parent key
            }
            if ((flags & 0x0020) != 0) {
                readBoneIndex(); // IK target
                skip(4 + 4); // loop count, limit angle
                int links = readCount();
                for (int l = 0; l < links; l++) {
                    readBoneIndex();
                    if (in.get() != 0) {
                        skip(24); // angle limits
                    }
                }
            }
            bones.add(new Bone(name, position, parent));
        }
    }

    private String readText() throws IOException {
        int length = readCount();
        byte[] bytes = new byte[length];
        in.get(bytes);
        return new String(bytes, encoding);
    }

    private int readCount() throws IOException {
        int count = in.getInt();
        if (count < 0 || count > in.remaining()) {
            throw new IOException("Bad PMX count: " + count);
        }
        return count;
    }

    private int readBoneIndex() throws IOException {
        return readIndex(boneIndexSize);
    }

    private int readIndex(int size) throws IOException {
        return switch (size) {
            case 1 -> in.get();
            case 2 -> in.getShort();
            default -> in.getInt();
        };
    }

    private int readVertexIndex() {
        return switch (vertexIndexSize) {
            case 1 -> in.get() & 0xFF;
            case 2 -> in.getShort() & 0xFFFF;
            default -> in.getInt();
        };
    }

    private void skip(int bytes) {
        in.position(in.position() + bytes);
    }

    private static int checkIndexSize(int size) throws IOException {
        if (size != 1 && size != 2 && size != 4) {
            throw new IOException("Bad PMX index size: " + size);
        }
        return size;
    }
}
