package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import jaltalix.ModelAdapter;
import org.junit.jupiter.api.Test;

/**
 * The playback music through the adapter's BGM calls (the ones the playback controller makes),
 * played by BgmPlayer on the stand-in sound device, whose clips move with the clock.
 */
class BgmPlayerTest {
    private final ModelAdapter music;

    BgmPlayerTest() {
        TestGame.boot();
        music = ModelAdapter.instance;
    }

    /** Plays, pauses, seeks, then loops a file whose decoded length is the given seconds. */
    private void playPauseSeekLoop(Path file, float seconds) throws Exception {
        music.applyTag(file.toString(), false);
        assertEquals(file.toAbsolutePath().normalize().toString(), music.getSource());
        Thread.sleep(100);
        assertTrue(music.getAlpha() >= 0.09f, "position " + music.getAlpha());

        music.setVisible(true);
        float held = music.getAlpha();
        Thread.sleep(100);
        assertEquals(held, music.getAlpha());
        // A seek past the end stops at the end: the whole file was decoded.
        music.setAlpha(99.0f);
        float length = music.getAlpha();
        assertEquals(seconds, length, 0.03f);
        music.setAlpha(0.1f);
        assertEquals(0.1f, music.getAlpha(), 0.001f);

        // Played once, the music holds at its end; looped, it still plays after its length.
        music.setVisible(false);
        Thread.sleep((long) (seconds * 1000));
        assertEquals(length, music.getAlpha(), 0.001f);
        music.applyTag(file.toString(), true);
        Thread.sleep((long) (seconds * 1200));
        float looped = music.getAlpha();
        Thread.sleep(50);
        assertNotEquals(looped, music.getAlpha());
    }

    @Test
    void aWavPlaysPausesSeeksAndLoops() throws Exception {
        playPauseSeekLoop(TestFiles.wav(TestGame.models().resolve("music.wav"), 0.6f), 0.6f);
    }

    @Test
    void anOggPlaysPausesSeeksAndLoops() throws Exception {
        playPauseSeekLoop(Path.of(getClass().getResource("/tone-1s-mono.ogg").toURI()), 1.02f);
    }

    @Test
    void aMissingFileIsLoggedAndLeavesTheMusicStopped() throws Exception {
        music.applyTag(TestFiles.wav(TestGame.models().resolve("music.wav"), 0.4f).toString(), true);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            music.applyTag(TestGame.models().resolve("missing.ogg").toString(), true);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("[JaltaLix BGM] Failed to load: "), log.toString());
        assertEquals("", music.getSource());
        assertEquals(0.0f, music.getAlpha());
    }
}
