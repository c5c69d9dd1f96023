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
        music.playBgm(file.toString(), false);
        // The stored path is absolute and normalized, not the string passed in.
        assertEquals(file.toAbsolutePath().normalize().toString(), music.getBgmPath());
        Thread.sleep(100);
        // 0.09 rather than 0.1 leaves slack for sleep timing.
        assertTrue(music.getBgmPosition() >= 0.09f, "position " + music.getBgmPosition());

        music.setBgmPaused(true);
        float held = music.getBgmPosition();
        Thread.sleep(100);
        // Exact equality: a paused position must not move at all.
        assertEquals(held, music.getBgmPosition());
        // A seek past the end stops at the end: the whole file was decoded.
        music.seekBgm(99.0f);
        float length = music.getBgmPosition();
        assertEquals(seconds, length, 0.03f);
        music.seekBgm(0.1f);
        assertEquals(0.1f, music.getBgmPosition(), 0.001f);

        // Played once, the music holds at its end; looped, it still plays after its length.
        music.setBgmPaused(false);
        // Sleeping the full length from 0.1 s leaves the music past its end.
        Thread.sleep((long) (seconds * 1000));
        assertEquals(length, music.getBgmPosition(), 0.001f);
        music.playBgm(file.toString(), true);
        // 1.2 × the length makes sure the loop has passed the end at least once.
        Thread.sleep((long) (seconds * 1200));
        float looped = music.getBgmPosition();
        Thread.sleep(50);
        // Still moving after 50 ms shows it wrapped rather than held at the end.
        assertNotEquals(looped, music.getBgmPosition());
    }

    @Test
    void aWavPlaysPausesSeeksAndLoops() throws Exception {
        playPauseSeekLoop(TestFiles.wav(TestGame.models().resolve("music.wav"), 0.6f), 0.6f);
    }

    @Test
    void anOggPlaysPausesSeeksAndLoops() throws Exception {
        // 1.02 s is this file's decoded length, not 1.0.
        playPauseSeekLoop(Path.of(getClass().getResource("/tone-1s-mono.ogg").toURI()), 1.02f);
    }

    @Test
    void aMissingFileIsLoggedAndLeavesTheMusicStopped() throws Exception {
        // A looping track plays first, so the test shows that a failed load stops it.
        music.playBgm(TestFiles.wav(TestGame.models().resolve("music.wav"), 0.4f).toString(), true);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush so the message is in the buffer before it is read.
        System.setErr(new PrintStream(log, true));
        try {
            music.playBgm(TestGame.models().resolve("missing.ogg").toString(), true);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("[JaltaLix BGM] Failed to load: "), log.toString());
        assertEquals("", music.getBgmPath());
        assertEquals(0.0f, music.getBgmPosition());
    }
}
