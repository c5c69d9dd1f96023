/*
 * Reads bones from PMX files written on the fly into a JUnit temp folder: a plain model from
 * TestFiles, a hand-built UTF-8 file whose sections before the bones must all be stepped over, and
 * two broken files. Each bone is compared as one list of index, name, parent and bind position, so
 * a single assertion shows every mismatch.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import jaltalix.PartList;
import jaltalix.PartList.PartEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading a PMX file's bones (the first-person camera finds its bone this way).
 */
class PartListTest {
    @TempDir
    Path dir;

    private static void assertBone(PartEntry bone, int index, String name, int parent, float x, float y, float z) {
        // The x, y and z values box to Float and are compared exactly, with no tolerance.
        assertEquals(List.of(index, name, parent, x, y, z), List.of(bone.index, bone.name, bone.parentIndex, bone.bindX, bone.bindY, bone.bindZ));
    }

    @Test
    void readsEachBonesIndexNameParentAndPosition() throws IOException {
        List<PartEntry> bones = PartList.loadParts(TestFiles.pmx(dir.resolve("body.pmx"), TestGame.BODY_VERTICES, TestGame.BODY_BONES));
        assertEquals(3, bones.size());
        assertBone(bones.get(0), 0, "センター", -1, 0, 8, 0);
        assertBone(bones.get(1), 1, "頭", 0, 0, 17, 0);
        assertBone(bones.get(2), 2, "camera", 1, 0, 18, -1);
    }

    /** UTF-8 text, an extra UV, weighted vertices, a texture, a material, and a bone with IK links. */
    @Test
    void skipsWhatComesBeforeEachBone() throws IOException {
        ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        // As the comment above says, the header settings select UTF-8 text and one extra UV. Here
        // the third setting gives vertex indices four bytes while the others use one byte, which
        // is why face indices are ints and bone parents single bytes below.
        b.put("PMX ".getBytes(StandardCharsets.US_ASCII)).putFloat(2.1f).put((byte) 8).put(new byte[] {1, 1, 4, 1, 1, 1, 1, 1});
        for (int i = 0; i < 4; i++) {
            text(b, "m");
        }
        b.putInt(2);
        // Each vertex is 48 bytes of position, normal, UV and the extra UV, followed by a weight
        // type and its payload. Here that payload is two one-byte bone indices and a weight; on
        // the next line it is two indices, a weight and 36 bytes of vectors.
        b.put(new byte[48]).put((byte) 1).put(new byte[] {0, 1}).putFloat(0.5f).putFloat(1);
        b.put(new byte[48]).put((byte) 3).put(new byte[2 + 4 + 36]).putFloat(1);
        b.putInt(3).putInt(0).putInt(1).putInt(0);
        b.putInt(1);
        text(b, "tex.png");
        b.putInt(1);
        text(b, "mat");
        text(b, "mat");
        // This is 65 bytes of colours and settings, then texture index 0, sphere index -1, sphere
        // mode, a shared-toon flag and the toon number. The memo and the face count follow.
        b.put(new byte[65]).put(new byte[] {0, -1, 0, 1, 3});
        text(b, "");
        b.putInt(3);
        b.putInt(3);
        bone(b, "全ての親", 0, 0, 0, -1, 0x0001).put((byte) 1);
        // These flags call for a tail offset, an inherited parent and weight, a fixed axis, local
        // axes and an external parent key: 12+1+4+12+24+4 bytes. The reader must skip exactly that
        // before the IK block on the next line, which holds two links, the first with 24 bytes of
        // angle limits.
        bone(b, "左足ＩＫ", 1, 1, 1, 0, 0x0020 | 0x0100 | 0x0400 | 0x0800 | 0x2000).put(new byte[12 + 1 + 4 + 12 + 24 + 4]);
        b.put((byte) 0).putInt(40).putFloat(2).putInt(2).put(new byte[] {0, 1}).put(new byte[24]).put(new byte[] {0, 0});
        bone(b, "カメラ", 1, 2, -3, 0, 0).put(new byte[12]);
        Path file = Files.write(dir.resolve("ik.pmx"), Arrays.copyOf(b.array(), b.position()));

        List<PartEntry> bones = PartList.loadParts(file);
        // Both later bones have parent 0, so a skip that lands off by even one byte shows up as a
        // wrong name, parent or position.
        assertBone(bones.get(1), 1, "左足ＩＫ", 0, 1, 1, 1);
        assertBone(bones.get(2), 2, "カメラ", 0, 1, 2, -3);
    }

    @Test
    void aFileThatIsNoPmxOrIsCutShortFails() throws IOException {
        Path text = Files.writeString(dir.resolve("notes.pmx"), "not a model");
        assertThrows(IOException.class, () -> PartList.loadParts(text));
        Path whole = TestFiles.pmx(dir.resolve("body.pmx"), TestGame.BODY_VERTICES, TestGame.BODY_BONES);
        Path cut = Files.write(dir.resolve("cut.pmx"), Arrays.copyOf(Files.readAllBytes(whole), 200));
        // The cut file keeps a valid header but ends inside the data. It must fail with an
        // unchecked exception, since IOException is not a RuntimeException.
        assertThrows(RuntimeException.class, () -> PartList.loadParts(cut));
    }

    private static void text(ByteBuffer b, String s) {
        // The length prefix counts bytes, not chars, so multibyte names get the right count.
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        b.putInt(bytes.length).put(bytes);
    }

    /** A bone up to its flags; the caller adds what the flags call for. */
    private static ByteBuffer bone(ByteBuffer b, String name, float x, float y, float z, int parent, int flags) {
        text(b, name);
        text(b, "");
        // The parent is written as one byte to match the one-byte bone index size set in the
        // header.
        return b.putFloat(x).putFloat(y).putFloat(z).put((byte) parent).putInt(0).putShort((short) flags);
    }
}
