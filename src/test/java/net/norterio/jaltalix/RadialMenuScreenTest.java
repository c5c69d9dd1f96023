/*
 * Writes one saved gesture slot beside the body model, then drives the R menu with TestGame.
 * Hovering and pressing R again picks a slot, clicking picks Stop playback or Gear HUD, and the
 * centre or Escape closes the menu without picking anything. Entry positions are read back from
 * the drawn text rather than fixed, so the tests follow the menu's layout.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import jaltalix.RadialMenuRuntime;
import net.norterio.jaltalix.core.gesture.GesturePlaybackRuntime;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The radial menu (R): the saved gesture slots, "Stop playback" while one plays, and the gear HUD.
 */
class RadialMenuScreenTest {

    @BeforeAll
    static void saveAGestureSlot() throws Exception {
        // At 600 frames the gesture is still playing when it is checked after the menu closes.
        TestFiles.vmd(TestGame.models().resolve("body/wave.vmd"), 600);
        // vmdPath is relative and points to the wave.vmd written beside this json in body/.
        Files.writeString(TestGame.models().resolve("body/jaltalix_gestures.json"), "[{\"displayName\": \"Wave\", \"vmdPath\": \"wave.vmd\"}]");
    }

    @Test
    void playsASlotStopsItAndOpensTheGearHud() {
        List<String> menu = TestGame.run("key R", "frame");
        assertFalse(menu.stream().anyMatch(line -> line.contains("Stop playback")));
        int[] wave = textAt(menu, "Wave");
        // Hovering Wave and pressing R again plays it and closes the menu.
        assertEquals("screen: none", TestGame.run("move " + wave[0] + " " + wave[1], "frame", "key R").getLast());
        assertTrue(GesturePlaybackRuntime.get().isActive());

        int[] stop = textAt(TestGame.run("key R", "frame"), "Stop playback");
        assertTrue(TestGame.run("click " + stop[0] + " " + stop[1]).contains("action bar: [JaltaLix] Playback stopped"));
        assertFalse(GesturePlaybackRuntime.get().isActive());

        int[] gear = textAt(TestGame.run("key R", "frame"), "Gear HUD");
        assertEquals("screen: none", TestGame.run("click " + gear[0] + " " + gear[1]).getLast());
        // The gear HUD opens one tick after the menu closes, not during the click itself.
        assertEquals("screen: GearHudScreen", TestGame.run("tick 1").getLast());
        TestGame.run("press ESCAPE");
    }

    @Test
    void aClickAtTheCentreOnlyClosesAndEscapeEndsTheMenu() {
        TestGame.run("key R");
        assertTrue(RadialMenuRuntime.isActive());
        // (213, 120) is the menu's centre; a click there closes it and plays nothing.
        assertEquals("screen: none", TestGame.run("click 213 120").getLast());
        assertFalse(GesturePlaybackRuntime.get().isActive());

        // RadialMenuRuntime stays active until a tick has passed after Escape.
        TestGame.run("key R", "press ESCAPE", "tick 1");
        assertFalse(RadialMenuRuntime.isActive());
        assertEquals("screen: RadialMenuScreen", TestGame.run("key R").getLast());
        TestGame.run("press ESCAPE", "tick 1");
    }

    /** Where an entry's label was drawn ("text X,Y \"[> ]label\" ..."). */
    private static int[] textAt(List<String> out, String label) {
        String line = out.stream().filter(l -> l.startsWith("text ") && l.contains(label + "\"")).findFirst()
                .orElseThrow(() -> new AssertionError(String.join("\n", out)));
        // Takes the "X,Y" between "text " and the next space.
        String[] xy = line.substring(5, line.indexOf(' ', 5)).split(",");
        return new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])};
    }
}
