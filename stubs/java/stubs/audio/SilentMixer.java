/*
 * Stand-in for the sound card these machines lack: a mixer that hands out SilentLine output lines.
 */
package stubs.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class SilentMixer implements Mixer {
    static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stubs", "Drops the samples at playback pace", "1") {
    };
    /** Any PCM format, any rate, size and channel count */
    private static final Line.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
                    AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
                    AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true) },
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
    private boolean open;

    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] { LINE };
    }

    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    public boolean isLineSupported(Line.Info info) {
        return info.matches(LINE);
    }

    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (!isLineSupported(info)) {
            throw new IllegalArgumentException("unsupported line: " + info);
        }
        return new SilentLine(LINE);
    }

    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    /**
     * The result is always empty, even while lines from getLine are open, whereas a real mixer
     * lists its open source lines.
     */
    public Line[] getSourceLines() {
        return new Line[0];
    }

    public Line[] getTargetLines() {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("no synchronization");
    }

    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("no synchronization");
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("no controls");
    }

    /**
     * Listeners are dropped, so open and close send no LineEvent, unlike the Line contract.
     */
    public void addLineListener(LineListener listener) {
    }

    public void removeLineListener(LineListener listener) {
    }
}
