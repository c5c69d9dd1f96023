// Stand-in for a sound device's javax.sound.sampled.Mixer: it makes silent StandInClips, as many as
// asked for, and has no other lines or controls.
package stubs.sound;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;

public final class StandInMixer implements Mixer {
    static final Mixer.Info INFO = new Mixer.Info("JaltaLix stand-in", "stubs", "Silent clips that keep time", "1.0") {
    };
    static final StandInMixer INSTANCE = new StandInMixer();

    private static final Line.Info CLIP_INFO = new Line.Info(Clip.class);

    @Override
    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] {CLIP_INFO};
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    /**
     * A request for a Clip, or for any line type a Clip is, is served.
     */
    @Override
    public boolean isLineSupported(Line.Info info) {
        return info.getLineClass().isAssignableFrom(Clip.class);
    }

    @Override
    public Line getLine(Line.Info info) {
        if (!isLineSupported(info)) {
            throw new IllegalArgumentException("unsupported line: " + info);
        }
        return new StandInClip();
    }

    @Override
    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines() {
        // Clips handed out by getLine are not tracked, so this stays empty even while they are
        // open, whereas a Mixer lists its open source lines.
        return new Line[0];
    }

    @Override
    public Line[] getTargetLines() {
        return new Line[0];
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("synchronization not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("synchronization not supported");
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    /**
     * isOpen reports true before open and after close, since open and close here do nothing; the
     * Line contract has isOpen follow those calls.
     */
    @Override
    public boolean isOpen() {
        return true;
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

    @Override
    public void addLineListener(LineListener listener) {
    }

    @Override
    public void removeLineListener(LineListener listener) {
    }
}
