/*
 * Covers PartMatch's key rules, its JSON sidecar stored beside a gear model, and PmxPathResolver
 * turning matches plus the gear's own PMX bones into a BoneDescriptor. A single sidecar per gear
 * holds matches for several bodies, looked up by body file name.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import jaltalix.BoneDescriptor;
import jaltalix.PartMatch;
import jaltalix.PmxPathResolver;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The gear matches the gear HUD reads and writes, and the descriptor it builds from them.
 */
class PartMatchTest {

    @Test
    void keysAreLowerCaseFileNamesWithForwardSlashes() {
        // Keys are trimmed, lower-cased and written with forward slashes; keyOf also drops the
        // file extension.
        assertEquals("gear/hat", PartMatch.normalize(" Gear\\Hat "));
        assertEquals("hat", PartMatch.keyOf(Path.of("models/gear/hat.pmx")));
        assertEquals("ribbon", PartMatch.matchKeyOf(new PartMatch(" Ribbon ", "r.pmx", List.of(), false)));
    }

    @Test
    void savedMatchesLoadBackPerBodyBesideTheGear(@TempDir Path dir) throws Exception {
        Path gear = dir.resolve("gear/hat.pmx");
        Files.createDirectories(gear.getParent());
        PartMatch hat = new PartMatch("hat", "hat.pmx", List.of(new PartMatch.PmxBoneEntry("brim", "頭", "t", true)), true);
        PartMatch.save(Path.of("alice/Alice.pmx"), gear, Map.of("hat", hat));
        // Both bodies save into the same sidecar. Bob's later save leaves Alice's entry in place,
        // as the load for bob.pmx below shows.
        PartMatch.save(Path.of("bob/bob.pmx"), gear, Map.of("cap", new PartMatch("cap", "hat.pmx", List.of(), false)));

        assertTrue(Files.isRegularFile(dir.resolve("gear/hat.pmx.matches.json")));
        // A body is found by file name alone, ignoring case, so a different folder and "ALICE"
        // still reach what was saved for alice/Alice.pmx.
        Map<String, PartMatch> alice = PartMatch.load(Path.of("elsewhere/ALICE.pmx"), gear);
        assertEquals(List.of("hat"), List.copyOf(alice.keySet()));
        PartMatch loaded = alice.get("hat");
        assertEquals("hat.pmx", loaded.file);
        assertTrue(loaded.flag);
        PartMatch.PmxBoneEntry brim = loaded.getEntries().getFirst();
        assertEquals(List.of("brim", "頭", "t", true), List.of(brim.boneName, brim.parentBone, brim.tag, brim.hidden));
        assertEquals(List.of("cap"), List.copyOf(PartMatch.load(Path.of("bob.pmx"), gear).keySet()));

        // An unknown body, a sidecar that is not JSON, and a gear with no sidecar each give an
        // empty map instead of an exception.
        assertTrue(PartMatch.load(Path.of("carol.pmx"), gear).isEmpty());
        Files.writeString(dir.resolve("gear/hat.pmx.matches.json"), "{ not json");
        assertTrue(PartMatch.load(Path.of("alice.pmx"), gear).isEmpty());
        assertTrue(PartMatch.load(Path.of("alice.pmx"), dir.resolve("none.pmx")).isEmpty());
    }

    @Test
    void descriptorHangsTheGearOnTheMatchedBodyBones(@TempDir Path dir) throws Exception {
        Path gear = TestFiles.pmx(dir.resolve("hat.pmx"), TestGame.BODY_VERTICES,
                List.of(new TestFiles.Bone("hat_root", 1, 2, 3, -1), new TestFiles.Bone("brim", 0, 1, 0, 0)));
        PartMatch match = new PartMatch("Top hat", "hat.pmx", List.of(new PartMatch.PmxBoneEntry("hat_root", "頭", "", false),
                new PartMatch.PmxBoneEntry("brim", "", "", false)), false);
        BoneDescriptor descriptor = PmxPathResolver.loadDescriptor("id", gear.toString(), List.of(match));
        assertTrue(descriptor.isValid());
        assertEquals("Top hat", descriptor.label);
        // The root is hat_root's bind position with z negated: (1, 2, 3) becomes (1, 2, -3).
        assertEquals(List.of(1f, 2f, -3f), List.of(descriptor.root.x, descriptor.root.y, descriptor.root.z));
        // A bone matched to a body bone takes that body bone's name, so hat_root becomes 頭. A bone
        // with an empty parent keeps its own name, brim.
        assertEquals(List.of("頭", "brim"), descriptor.bones);

        Files.write(gear, new byte[] {1, 2, 3});
        // Three bytes are not a PMX, so the descriptor comes back invalid rather than throwing.
        assertFalse(PmxPathResolver.loadDescriptor("id", gear.toString(), List.of(match)).isValid());
    }
}
