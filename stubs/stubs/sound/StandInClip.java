// Stand-in for a sound device's javax.sound.sampled.Clip: it keeps the audio data it is opened
// with and plays nothing, but its position moves with wall-clock time while it runs, wrapping while
// it loops and stopping at the end otherwise.
package stubs.sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;

public final class StandInClip implements Clip {
    private AudioFormat format;
    private byte[] data = new byte[0];
    private int frameLength;
    private boolean open;
    private boolean running;
    private boolean looping;
    // The frame position while stopped, or the position at startNanos while running.
    private long position;
    private long startNanos;

    @Override
    public synchronized void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
        this.format = format;
        this.data = Arrays.copyOfRange(data, offset, offset + bufferSize);
        // Leftover bytes short of a frame are dropped, where Clip throws: 10 bytes of 4-byte
        // frames give 2 frames.
        this.frameLength = bufferSize / format.getFrameSize();
        this.position = 0L;
        this.running = false;
        this.looping = false;
        this.open = true;
    }

    @Override
    public void open(AudioInputStream stream) throws IOException {
        AudioFormat streamFormat = stream.getFormat();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The buffer is a whole number of frames, as AudioInputStream.read asks.
        byte[] buffer = new byte[streamFormat.getFrameSize() * 1024];
        int read;
        while ((read = stream.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        open(streamFormat, bytes.toByteArray(), 0, bytes.size());
    }

    @Override
    public synchronized void open() {
        open = true;
    }

    @Override
    public synchronized void close() {
        open = false;
        running = false;
        data = new byte[0];
        frameLength = 0;
        position = 0L;
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    /**
     * Starts from the current position; a clip set looping by loop keeps looping.
     */
    @Override
    public synchronized void start() {
        begin(looping);
    }

    /**
     * Any count other than 0 loops until the clip is stopped; the project asks only for
     * LOOP_CONTINUOUSLY.
     */
    @Override
    public synchronized void loop(int count) {
        begin(count != 0);
    }

    /**
     * Holds the position and ends any looping, so a later start plays on once.
     */
    @Override
    public synchronized void stop() {
        position = currentFrame();
        running = false;
        looping = false;
    }

    @Override
    public synchronized boolean isRunning() {
        settleEnd();
        return running;
    }

    @Override
    public boolean isActive() {
        return isRunning();
    }

    @Override
    public synchronized void setFramePosition(int frames) {
        position = Math.max(0, Math.min(frames, frameLength));
        startNanos = System.nanoTime();
    }

    @Override
    public synchronized void setMicrosecondPosition(long microseconds) {
        setFramePosition((int) (microseconds / 1_000_000.0 * format.getFrameRate()));
    }

    @Override
    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public synchronized long getLongFramePosition() {
        settleEnd();
        return currentFrame();
    }

    @Override
    public synchronized long getMicrosecondPosition() {
        return format == null ? 0L : (long) (getLongFramePosition() * 1_000_000.0 / format.getFrameRate());
    }

    @Override
    public synchronized int getFrameLength() {
        return frameLength;
    }

    @Override
    public synchronized long getMicrosecondLength() {
        return format == null ? 0L : (long) (frameLength * 1_000_000.0 / format.getFrameRate());
    }

    /**
     * Loops always cover the whole clip here.
     */
    @Override
    public void setLoopPoints(int start, int end) {
    }

    /**
     * Returns at once, where a Clip's drain waits until playback ends.
     */
    @Override
    public void drain() {
    }

    @Override
    public void flush() {
    }

    @Override
    public synchronized AudioFormat getFormat() {
        return format;
    }

    @Override
    public synchronized int getBufferSize() {
        return data.length;
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Clip.class);
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("unsupported control: " + control);
    }

    /**
     * Listeners get no START or STOP events, even when a clip reaches its end.
     */
    @Override
    public void addLineListener(LineListener listener) {
    }

    @Override
    public void removeLineListener(LineListener listener) {
    }

    private void begin(boolean loop) {
        if (!open) {
            return;
        }
        position = currentFrame();
        looping = loop;
        running = true;
        startNanos = System.nanoTime();
    }

    /**
     * At 44100 frames/s, 0.5 s from frame 1000 gives 23050, or 3050 in a looping 20000-frame clip.
     */
    private long currentFrame() {
        if (!running) {
            return position;
        }
        long frame = position + (long) ((System.nanoTime() - startNanos) / 1_000_000_000.0 * format.getFrameRate());
        if (frame < frameLength) {
            return frame;
        }
        return looping && frameLength > 0 ? frame % frameLength : frameLength;
    }

    /**
     * A clip that is not looping stops by itself at its end.
     */
    private void settleEnd() {
        if (running && !looping && currentFrame() >= frameLength) {
            position = frameLength;
            running = false;
        }
    }
}
