/*
 * Stand-in for the sound card these machines lack: an output line that takes the samples and
 * drops them, blocking each write until the wall clock has caught up with the audio written, as a
 * real line does once its buffer is full.
 */
package stubs.audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;

public class SilentLine implements SourceDataLine {
    private static final AudioFormat DEFAULT = new AudioFormat(44100f, 16, 2, true, false);
    private final Line.Info info;
    private final java.util.Vector listeners = new java.util.Vector();
    private AudioFormat format = DEFAULT;
    private int bufferSize;
    private boolean open, running;
    /** Frames written since open, and the wall time at which they are all played */
    private long frames;
    private long playedUntil;

    SilentLine(Line.Info info) {
        this.info = info;
    }

    public void open(AudioFormat format, int bufferSize) {
        this.format = format;
        this.bufferSize = bufferSize > 0 ? bufferSize : (int) format.getFrameRate() / 2 * format.getFrameSize();
        frames = 0;
        playedUntil = System.currentTimeMillis();
        open = true;
        notify(LineEvent.Type.OPEN);
    }

    public void open(AudioFormat format) {
        open(format, 0);
    }

    public void open() {
        open(format);
    }

    /**
     * Writes made while the line is stopped still use up wall-clock time here, whereas a real line
     * plays nothing before start and its write blocks once the buffer is full.
     */
    public int write(byte[] b, int off, int len) {
        int count = len - len % format.getFrameSize();
        frames += count / format.getFrameSize();
        long now = System.currentTimeMillis();
        playedUntil = Math.max(playedUntil, now) + (long) (count / format.getFrameSize() * 1000L / format.getFrameRate());
        // A full buffer's worth may wait unplayed; beyond that the writer waits.
        long ahead = playedUntil - now - (long) (bufferSize / format.getFrameSize() * 1000L / format.getFrameRate());
        if (ahead > 0) {
            try {
                Thread.sleep(ahead);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return count;
    }

    /**
     * This returns at once, while a real SourceDataLine.drain blocks until the queued data has
     * played.
     */
    public void drain() {
    }

    public void flush() {
        playedUntil = System.currentTimeMillis();
    }

    public void start() {
        running = true;
        notify(LineEvent.Type.START);
    }

    public void stop() {
        running = false;
        notify(LineEvent.Type.STOP);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return running;
    }

    public AudioFormat getFormat() {
        return format;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public int available() {
        long queued = (playedUntil - System.currentTimeMillis()) * (long) format.getFrameRate() / 1000L * format.getFrameSize();
        return (int) Math.max(0, bufferSize - Math.max(0, queued));
    }

    /**
     * The count includes frames written but still waiting by playedUntil, while Java Sound's frame
     * position counts frames already rendered.
     */
    public int getFramePosition() {
        return (int) frames;
    }

    public long getLongFramePosition() {
        return frames;
    }

    public long getMicrosecondPosition() {
        return (long) (frames * 1000000L / format.getFrameRate());
    }

    public float getLevel() {
        return javax.sound.sampled.AudioSystem.NOT_SPECIFIED;
    }

    public Line.Info getLineInfo() {
        return info;
    }

    public void close() {
        open = false;
        running = false;
        notify(LineEvent.Type.CLOSE);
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

    public void addLineListener(LineListener listener) {
        listeners.addElement(listener);
    }

    public void removeLineListener(LineListener listener) {
        listeners.removeElement(listener);
    }

    private void notify(LineEvent.Type type) {
        for (int i = 0; i < listeners.size(); ++i) {
            ((LineListener) listeners.elementAt(i)).update(new LineEvent(this, type, frames));
        }
    }
}
