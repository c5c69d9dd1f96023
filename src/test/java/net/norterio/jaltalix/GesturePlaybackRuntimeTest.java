/*
 * Drives gesture slots end to end in one shared game: the setup writes two motions and a JSON slot
 * file beside the body model, slots start from the radial menu or through the shared runtime, and
 * the player's VMD playback is checked frame by frame. The tests run in their declared order and
 * build on each other. The second and third reuse the sway slot from the setup, the third leaves a
 * changed loop start saved, and the fourth reloads the folder and stores a slot naming a missing
 * file.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.norterio.jaltalix.core.gesture.GesturePlaybackRuntime;
import net.norterio.jaltalix.core.gesture.GestureSlotConfig;
import net.norterio.jaltalix.core.gesture.GestureSlotManager;
import net.norterio.jaltalix.core.playback.VmdPlayerRuntime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Gesture slots saved beside the model, played on the player from the radial menu (key R, then a
 * click on the slot's direction).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GesturePlaybackRuntimeTest {
    private static final Path DIR = TestGame.models().resolve("body");
    private static final GesturePlaybackRuntime GESTURES = GesturePlaybackRuntime.get();

    @BeforeAll
    static void writeSlots() throws Exception {
        // Both motions are 30 frames long, which is the end frame the first test reaches and the
        // total that probeVmdTotalFrames reports later.
        TestFiles.vmd(DIR.resolve("wave.vmd"), 30);
        TestFiles.vmd(DIR.resolve("sway.vmd"), 30);
        // Radial menu entries clockwise from the top: Wave, Slot 2, Gear HUD.
        Files.writeString(DIR.resolve("jaltalix_gestures.json"),
                "[{\"displayName\": \"Wave\", \"vmdPath\": \"wave.vmd\"}, {\"vmdPath\": \"sway.vmd\", \"loop\": true}]");
    }

    @Test
    @Order(1)
    void aSlotPlaysOnThePlayerUntilItsLastFrame() {
        // The click picks the Wave entry, as the asserted animation path shows.
        TestGame.run("key R", "click 213 40");
        assertTrue(GESTURES.isActive());
        assertEquals(DIR.resolve("wave.vmd").toString(), VmdPlayerRuntime.snapshot().animationPath());
        // 1.5 frames a tick: frame 28.5 after 19 ticks, the end at 30 after 20.
        TestGame.run("tick 19");
        assertEquals(new VmdPlayerRuntime.Snapshot(true, 28.5f, DIR.resolve("wave.vmd").toString()), VmdPlayerRuntime.snapshot());
        TestGame.run("tick 1");
        // Playback stops at frame 30 instead of wrapping, and that also ends the gesture.
        assertEquals(new VmdPlayerRuntime.Snapshot(false, 30.0f, DIR.resolve("wave.vmd").toString()), VmdPlayerRuntime.snapshot());
        assertFalse(GESTURES.isActive());
    }

    @Test
    @Order(2)
    void aLoopingSlotWrapsUntilStopped() {
        // 21 ticks at 1.5 frames give 31.5, which passes the end at 30 by 1.5, so the looping slot
        // wraps and lands at frame 1.5.
        TestGame.run("key R", "click 282 160", "tick 21");
        assertEquals(new VmdPlayerRuntime.Snapshot(true, 1.5f, DIR.resolve("sway.vmd").toString()), VmdPlayerRuntime.snapshot());
        assertTrue(GESTURES.isActive());
        GESTURES.stop();
        assertFalse(GESTURES.isActive());
        assertFalse(VmdPlayerRuntime.snapshot().active());
    }

    /** Once through from frame 0, then from the slot's loop start; one outside the motion counts as 0. */
    @Test
    @Order(3)
    void aLoopingSlotWrapsToItsLoopStartFrame() {
        GestureSlotManager slots = GestureSlotManager.get();
        for (int loopStart : new int[] {20, 30}) {
            // getSlotsCopy hands back copies, as the last test proves, so the change only takes
            // effect through setSlot.
            GestureSlotConfig sway = slots.getSlotsCopy()[1];
            sway.loopStartFrame = loopStart;
            slots.setSlot(1, sway);
            slots.saveToModel(DIR.toString());
            // playSlot starts again from frame 0 each time, so both passes reach 28.5 after 19
            // ticks whatever the previous pass left.
            assertTrue(GESTURES.playSlot(1));
            TestGame.run("tick 19");
            assertEquals(28.5f, VmdPlayerRuntime.snapshot().frame());
            TestGame.run("tick 2");
            // The overshoot of 1.5 lands at 21.5 with loop start 20, and at 1.5 with loop start
            // 30.
            assertEquals(loopStart == 20 ? 21.5f : 1.5f, VmdPlayerRuntime.snapshot().frame());
        }
        GESTURES.stop();
    }

    @Test
    @Order(4)
    void slotsAreKeptPerModelFolderAndOnlyPlayableOnesStart() throws Exception {
        // Relative paths resolve against the model folder, absolute ones come back unchanged, and
        // a file that does not exist resolves to an empty string.
        assertEquals(DIR.resolve("wave.vmd").toString(), GesturePlaybackRuntime.resolveVmdPath("wave.vmd"));
        assertEquals(DIR.resolve("wave.vmd").toString(), GesturePlaybackRuntime.resolveVmdPath(DIR.resolve("wave.vmd").toString()));
        assertEquals("", GesturePlaybackRuntime.resolveVmdPath("missing.vmd"));
        assertEquals(30, GesturePlaybackRuntime.probeVmdTotalFrames(DIR.resolve("wave.vmd").toString()));

        // Slot 3 names a missing file, slot 4 is empty, slot 10 does not exist.
        GestureSlotManager slots = GestureSlotManager.get();
        slots.loadFromModel(DIR.toString());
        GestureSlotConfig missing = new GestureSlotConfig();
        missing.vmdPath = "missing.vmd";
        slots.setSlot(2, missing);
        slots.saveToModel(DIR.toString());
        // A missing file, an empty slot and an index past the slots all make playSlot return
        // false.
        for (int slot : new int[] {2, 3, 10}) {
            assertFalse(GESTURES.playSlot(slot), "slot " + slot);
        }

        Path other = Files.createDirectories(TestGame.models().resolve("other"));
        // A folder without a gestures file loads as empty slots.
        slots.loadFromModel(other.toString());
        assertTrue(slots.getSlotsCopy()[0].isEmpty());
        // Reloading the body folder brings back the missing.vmd slot, so saveToModel wrote it to
        // disk.
        slots.loadFromModel(DIR.toString());
        GestureSlotConfig[] copy = slots.getSlotsCopy();
        assertEquals("missing.vmd", copy[2].vmdPath);
        // Editing the returned array leaves the manager's slots unchanged.
        copy[0].vmdPath = "";
        assertEquals("wave.vmd", slots.getSlotsCopy()[0].vmdPath);
    }
}
