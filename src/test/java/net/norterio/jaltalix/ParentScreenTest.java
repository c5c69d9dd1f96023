/*
 * Drives the K menu through TestGame's scripted input and reads the "screen:" line that ends each
 * run's output, so each step starts from the screen the step before left open. The first test
 * walks every button out and back again. The second checks Play's two refusals, then hands a real
 * VMD to gameplay playback.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.norterio.jaltalix.client.runtime.CsmGameplayPlaybackAccess;
import org.junit.jupiter.api.Test;

/**
 * The main menu (K): its buttons open the mod's screens, Back returns to it, Play starts a VMD.
 */
class ParentScreenTest {

    @Test
    void buttonsOpenTheirScreensAndBackReturnsToTheMenu() {
        assertEquals("screen: ParentScreen", TestGame.run("key K").getLast());
        assertEquals("screen: BrowserScreen", TestGame.run("click 213 46").getLast());
        assertEquals("screen: ParentScreen", TestGame.run("click 213 222").getLast());
        assertEquals("screen: GestureEditorScreen", TestGame.run("click 213 70").getLast());
        // Each screen has its own way back. The gesture editor's control sits at (340, 46), the
        // browser's at (213, 222), and the benchmark screen closes on Escape.
        assertEquals("screen: ParentScreen", TestGame.run("click 340 46").getLast());
        assertEquals("screen: CameraBenchmarkScreen", TestGame.run("click 213 118").getLast());
        assertEquals("screen: ParentScreen", TestGame.run("press ESCAPE").getLast());
        // The gear HUD has no parent: it closes to the game.
        assertEquals("screen: GearHudScreen", TestGame.run("click 213 94").getLast());
        assertEquals("screen: none", TestGame.run("press ESCAPE").getLast());
    }

    @Test
    void playSchedulesTheTypedVmdOrSaysWhyAndStays() throws Exception {
        TestGame.run("key K");
        assertStays("Enter the path of a VMD file");
        // (150, 157) focuses the path field and (290, 157) is Play. A missing file is refused the
        // same way as an empty field, and the menu stays open.
        TestGame.run("click 150 157", "type missing.vmd");
        assertStays("VMD file not found");

        String vmd = TestFiles.vmd(TestGame.models().resolve("body/dance.vmd"), 30).toString();
        TestGame.run("press ESCAPE", "key K", "click 150 157", "type " + vmd);
        assertEquals("screen: none", TestGame.run("click 290 157").getLast());
        assertTrue(CsmGameplayPlaybackAccess.controller().isPlaybackActiveOrPending());
    }

    private static void assertStays(String message) {
        List<String> out = TestGame.run("click 290 157", "frame");
        // A message counts only if it is drawn in the colour printed as #FFFFFF55. When the check
        // fails, the whole output is shown.
        assertTrue(out.stream().anyMatch(line -> line.endsWith("\"" + message + "\" #FFFFFF55")), String.join("\n", out));
        assertEquals("screen: ParentScreen", out.getLast());
    }
}
