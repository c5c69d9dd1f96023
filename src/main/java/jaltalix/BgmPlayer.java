/*
 * Plays one background music track at a time from a file path through a Java Sound Clip, with
 * pausing, loop toggling, seeking and position queries. play always stops and closes the previous
 * clip first. It then picks a decoder by file extension: ".ogg" files are decoded fully into
 * memory with JOrbisAudioStream, and anything else goes through AudioSystem and is converted to
 * 16-bit signed PCM when needed. Every public method is synchronized, so the clip, the looping
 * flag and the reported path are guarded by the instance monitor. Without a clip, pausing and
 * seeking do nothing and the getters report zero or an empty path.
 */
package jaltalix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.minecraft.client.sounds.JOrbisAudioStream;

public final class BgmPlayer {
    /**
     * Holds the open clip, or null when nothing is loaded; play and stop replace and close it.
     */
    private Clip clip;
    /**
     * Empty whenever no track is loaded; otherwise the absolute, normalized form of the path given
     * to play.
     */
    private String currentPath = "";
    /**
     * Remembered so that resuming after a pause restarts repeating playback.
     */
    private boolean looping = false;

    /**
     * stop runs first, so a null or blank path simply ends the current track; looping is set
     * before opening so the loop check below sees the new value.
     */
    public synchronized void play(String path, boolean shouldLoop) {
        this.stop();
        if (path == null || path.isBlank()) {
            return;
        }
        this.looping = shouldLoop;
        try {
            Path filePath = Path.of(path);
            this.clip = BgmPlayer.openClip(filePath);
            if (this.looping) {
                // LOOP_CONTINUOUSLY is set before start so that playback repeats from its first pass.
                this.clip.loop(Clip.LOOP_CONTINUOUSLY);
            }
            this.clip.start();
            // Recorded only after start succeeds; for example "music/../bgm/a.ogg" becomes an
            // absolute path without the ".." part.
            this.currentPath = Path.of(path).toAbsolutePath().normalize().toString();
        }
        catch (Exception e) {
            // Covers bad paths, unreadable or unsupported files and unavailable lines; stop then
            // resets every field, so the player is left empty.
            System.err.println("[JaltaLix BGM] Failed to load: " + path + " — " + e.getMessage());
            this.stop();
        }
    }

    /**
     * Exceptions from stopping or closing are ignored so the fields are reset in every case; it
     * may be called with no clip.
     */
    public synchronized void stop() {
        if (this.clip != null) {
            try {
                this.clip.stop();
                this.clip.close();
            }
            catch (Exception exception) {
            }
            this.clip = null;
        }
        this.currentPath = "";
        this.looping = false;
    }

    /**
     * False while paused, or after a non-looping clip reaches its end, since the clip is then not
     * running.
     */
    public synchronized boolean isPlaying() {
        return this.clip != null && this.clip.isOpen() && this.clip.isRunning();
    }

    public synchronized String getCurrentPath() {
        return this.currentPath;
    }

    /**
     * Pausing uses stop, which keeps the frame position. Resuming uses loop when looping is on,
     * because loop restarts repeating playback from that position. Nothing happens if the clip is
     * already running.
     */
    public synchronized void setPaused(boolean paused) {
        if (this.clip == null || !this.clip.isOpen()) {
            return;
        }
        if (paused) {
            this.clip.stop();
        } else if (!this.clip.isRunning()) {
            if (this.looping) {
                this.clip.loop(Clip.LOOP_CONTINUOUSLY);
            } else {
                this.clip.start();
            }
        }
    }

    /**
     * The flag is stored even with no clip, though play overwrites it. Enabling calls loop, which
     * also starts a paused clip. Disabling stops and restarts at the same frame to drop the
     * repeat, and resumes only if the clip was playing.
     */
    public synchronized void setLooping(boolean shouldLoop) {
        this.looping = shouldLoop;
        if (this.clip == null || !this.clip.isOpen()) {
            return;
        }
        if (this.looping) {
            this.clip.loop(Clip.LOOP_CONTINUOUSLY);
        } else {
            boolean wasRunning = this.clip.isRunning();
            int position = this.clip.getFramePosition();
            this.clip.stop();
            this.clip.setFramePosition(Math.max(0, position));
            if (wasRunning) {
                this.clip.start();
            }
        }
    }

    public synchronized void seekSeconds(float seconds) {
        if (this.clip == null || !this.clip.isOpen()) {
            return;
        }
        if (!Float.isFinite(seconds)) {
            return;
        }
        // Negative seconds clamp to 0; for example 2.5 becomes 2,500,000 microseconds.
        long target = Math.max(0L, (long) (seconds * 1_000_000.0F));
        long microsecondLength = this.clip.getMicrosecondLength();
        // When the length is known the target stays inside the clip; for example 200 s on a 180 s
        // clip becomes 179,999,999.
        if (microsecondLength > 0L) {
            target = Math.min(target, Math.max(0L, microsecondLength - 1L));
        }
        this.clip.setMicrosecondPosition(target);
    }

    public synchronized float getPositionSeconds() {
        if (this.clip == null) {
            return 0.0F;
        }
        // Converts microseconds to seconds; for example 1,500,000 gives 1.5.
        return (float) this.clip.getMicrosecondPosition() / 1_000_000.0F;
    }

    public synchronized float getLengthSeconds() {
        if (this.clip == null) {
            return 0.0F;
        }
        long microsecondLength = this.clip.getMicrosecondLength();
        // NOT_SPECIFIED is the Java Sound value for an unknown length; it is reported here as zero.
        if (microsecondLength == AudioSystem.NOT_SPECIFIED) {
            return 0.0F;
        }
        return (float) microsecondLength / 1_000_000.0F;
    }

    private static Clip openClip(Path path) throws IOException, LineUnavailableException, UnsupportedAudioFileException {
        // Lowercasing with Locale.ROOT makes the check case-insensitive, so "Theme.OGG" also takes
        // the Ogg route; every other name goes to AudioSystem.
        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
        if (name.endsWith(".ogg")) {
            return BgmPlayer.openOggClip(path);
        }
        return BgmPlayer.openWavClip(path);
    }

    private static Clip openOggClip(Path path) throws IOException, LineUnavailableException {
        try (InputStream raw = Files.newInputStream(path);
             JOrbisAudioStream stream = new JOrbisAudioStream(raw)) {
            // The whole file is decoded into memory before the clip is created.
            ByteBuffer buffer = stream.readAll();
            // The remaining bytes are copied out because Clip.open takes a byte array.
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            Clip c = AudioSystem.getClip();
            try {
                c.open(stream.getFormat(), data, 0, data.length);
                return c;
            } catch (Throwable t) {
                // A clip that fails to open is closed before the error is rethrown.
                c.close();
                throw t;
            }
        }
    }

    private static Clip openWavClip(Path path) throws IOException, LineUnavailableException, UnsupportedAudioFileException {
        AudioInputStream sourceStream = null;
        AudioInputStream pcmStream = null;
        try {
            sourceStream = AudioSystem.getAudioInputStream(path.toFile());
            pcmStream = sourceStream;
            AudioFormat format = sourceStream.getFormat();
            // Anything but 16-bit signed PCM, such as 8-bit or 24-bit input, is sent through a
            // conversion stream.
            if (format.getEncoding() != AudioFormat.Encoding.PCM_SIGNED || format.getSampleSizeInBits() != 16) {
                // Keeps the rate and channel count. The frame size is two bytes per channel, 4 for
                // stereo, and samples are little-endian.
                AudioFormat targetFormat = new AudioFormat(
                        AudioFormat.Encoding.PCM_SIGNED,
                        format.getSampleRate(),
                        16,
                        format.getChannels(),
                        format.getChannels() * 2,
                        format.getSampleRate(),
                        false
                );
                pcmStream = AudioSystem.getAudioInputStream(targetFormat, sourceStream);
            }

            Clip c = AudioSystem.getClip();
            try {
                // open reads the stream's audio into the clip, so the streams can be closed in the
                // finally block afterwards.
                c.open(pcmStream);
                return c;
            } catch (Throwable t) {
                c.close();
                throw t;
            }
        } finally {
            BgmPlayer.closeStreams(pcmStream, sourceStream);
        }
    }

    private static void closeStreams(AudioInputStream pcmStream, AudioInputStream sourceStream) {
        // Without conversion both variables hold the same stream, so it is closed once; close
        // errors are ignored.
        if (pcmStream != null && pcmStream != sourceStream) {
            try {
                pcmStream.close();
            } catch (IOException e) {
            }
        }
        if (sourceStream != null) {
            try {
                sourceStream.close();
            } catch (IOException e) {
            }
        }
    }
}
