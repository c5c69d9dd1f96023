/*
 * Checks the HUD overlays by running game frames, and once by calling the crosshair mixin's HUD
 * handler directly, then matching the text and fills recorded on GuiGraphics. Two helpers search
 * that output: one looks for a fragment on any line, and the other parses a number captured by a
 * regex. The perf HUD test also changes hideGui and the open screen, and it restores both before
 * it ends.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.norterio.jaltalix.client.runtime.CsmGameplayPlaybackAccess;
import net.norterio.jaltalix.mixin.GuiCrosshairMixin;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The overlays GuiCrosshairMixin's HUD handler draws after the vanilla HUD: perf HUD (F4), rain
 * debug box (F11) and the playback countdown.
 */
class HudOverlayTest {
    private static boolean has(List<String> out, String part) {
        return out.stream().anyMatch(line -> line.contains(part));
    }

    /**
     * The lines are joined with newlines so a pattern can span them; group 1 of the first match is
     * parsed as a float, and a miss fails with the whole output.
     */
    private static float figure(List<String> out, String regex) {
        Matcher m = Pattern.compile(regex).matcher(String.join("\n", out));
        assertTrue(m.find(), regex + " in " + out);
        return Float.parseFloat(m.group(1));
    }

    /** The HUD handler run once with the game as it is, e.g. with a screen open. */
    private static List<String> hud() throws Exception {
        // The minecraft field is set by reflection before the handler is invoked with a fresh
        // GuiGraphics, so only this call's drawing is returned.
        GuiCrosshairMixin hud = new GuiCrosshairMixin() {
        };
        Main.setField(hud, "minecraft", Main.minecraft);
        GuiGraphics graphics = new GuiGraphics(Main.minecraft);
        Main.invoke(hud, "csm$renderPlaybackCountdownHud", graphics, Main.minecraft.getDeltaTracker(), new CallbackInfo("render", false));
        return graphics.drawn;
    }

    @Test
    void f4ShowsThePerfHudWithMeasuredFiguresUntilPressedAgain() throws Exception {
        assertTrue(has(TestGame.run("camera back", "key F4", "frame"), "action bar: [JaltaLix] DF Perf HUD: On"));
        // The second frame shows what the first one measured.
        List<String> out = TestGame.run("frame");
        // The perf line must name body.pmx with at least 1 FPS, and the upload and avatar times
        // must be above zero.
        assertTrue(figure(out, "DF PERF \\| body\\.pmx \\| (\\d+) FPS") >= 1);
        assertTrue(figure(out, "upload (\\d+\\.\\d+)ms") > 0);
        assertTrue(figure(out, "avatar (\\d+\\.\\d+)ms") > 0);
        // The draw calls of this frame alone: the model, once.
        assertEquals(1, figure(out, "calls (\\d+)"), out.toString());
        assertTrue(has(out, "hotspot: "));

        // A hidden GUI suppresses the perf HUD; the flag is reset right after so later frames draw
        // again.
        Main.minecraft.options.hideGui = true;
        assertFalse(has(TestGame.run("frame"), "DF PERF"));
        Main.minecraft.options.hideGui = false;
        // With the screen key K leaves open, the handler draws no perf HUD; closing it with
        // setScreen(null) brings the HUD back.
        TestGame.run("key K");
        assertFalse(has(hud(), "DF PERF"));
        Main.minecraft.setScreen(null);
        assertTrue(has(TestGame.run("frame"), "DF PERF"));

        // A second F4 switches the HUD off, and the same frame already draws no perf box.
        out = TestGame.run("key F4", "frame");
        assertTrue(has(out, "DF Perf HUD: Off"));
        assertFalse(has(out, "DF PERF"));
    }

    @Test
    void f11ShowsTheRainBoxTopRightUntilModeZero() {
        List<String> out = TestGame.run("key F11", "frame");
        assertTrue(has(out, "text 222,7 \"RAIN DEBUG | Status\""), out.toString());
        assertTrue(has(out, "fill 219,4,423,40 "));
        // The status is split at " | " pieces where it grows wider than 180 px.
        assertTrue(has(out, "\"status: Fast | rain on | wet 0.00\""));
        assertTrue(has(out, "\"exposure 0.00\""));

        // Each further F11 moves to the next mode: the second press shows Rain off, and the third
        // draws no box.
        assertTrue(has(TestGame.run("key F11", "frame"), "RAIN DEBUG | Rain off"));
        assertFalse(has(TestGame.run("key F11", "frame"), "RAIN DEBUG"));
    }

    @Test
    void aScheduledPlaybackShowsItsCountdownBox() throws Exception {
        Path vmd = TestFiles.vmd(TestGame.models().resolve("body/dance.vmd"), 90);
        assertTrue(CsmGameplayPlaybackAccess.controller().schedule(vmd.toString(), false, true));
        // After one tick the box shows 3, the motion's file name and dashes for camera and BGM; 60
        // ticks later it is gone and no pending overlay remains.
        List<String> out = TestGame.run("tick 1", "frame");
        assertTrue(has(out, "\"[JaltaLix] Starting in 3\""), out.toString());
        assertTrue(has(out, "\"Animation: dance.vmd\""));
        assertTrue(has(out, "\"Camera: - | BGM: -\""));

        assertFalse(has(TestGame.run("tick 60", "frame"), "Starting in"));
        assertEquals(null, CsmGameplayPlaybackAccess.controller().getPendingPlaybackOverlay());
    }
}
