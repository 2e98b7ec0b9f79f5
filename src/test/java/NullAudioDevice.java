// Stand-in for the phone's/PC's sound device, used only by the tests because the build machines have no sound card.
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A Java Sound mixer (registered in META-INF/services) whose SourceDataLines take any PCM format
 * and throw the bytes away at the pace a real device would play them. With it the JDK's
 * SoftSynthesizer, and so MidiSystem.getSequencer() and MicroEmulator's MIDI players, can open.
 */
public class NullAudioDevice extends MixerProvider {
    /**
     * The only mixer offered; getMixer compares against it. Mixer.Info's constructor is protected,
     * hence the empty anonymous subclass.
     */
    static final Mixer.Info INFO = new Mixer.Info("Null audio device", "tests", "discards all sound", "1.0") { };
    /**
     * Signed PCM with rate, sample size, channels and frame size NOT_SPECIFIED, so the advertised
     * line matches requests for any of those values.
     */
    static final AudioFormat ANY = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false);
    /**
     * The single source-line kind, returned by the mixer's getSourceLineInfo and by every
     * NullLine's getLineInfo.
     */
    static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, ANY);
    /**
     * One shared mixer; each opened line registers in its lines list and leaves it on close.
     */
    static final NullMixer MIXER = new NullMixer();

    public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] { INFO }; }

    public Mixer getMixer(Mixer.Info info) {
        // A null info, which asks for a default, gets this mixer too; any other info throws.
        if (info == null || info.equals(INFO)) return MIXER;
        throw new IllegalArgumentException("no such mixer: " + info);
    }

    /** Base of the mixer and the lines: open state, no controls, listeners. */
    abstract static class Base implements Line {
        /**
         * Changed only by open() and close(), which fire an event only on a real change, so
         * repeated calls fire once.
         */
        boolean open;
        final Vector<LineListener> listeners = new Vector<LineListener>();
        public boolean isOpen() { return open; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type t) { return false; }
        public Control getControl(Control.Type t) { throw new IllegalArgumentException("no control " + t); }
        public void addLineListener(LineListener l) { listeners.add(l); }
        public void removeLineListener(LineListener l) { listeners.remove(l); }
        void fire(LineEvent.Type type, long pos) {
            // Loops over a copy, so a listener that removes itself inside update does not disturb
            // the loop.
            for (Object l : listeners.toArray()) ((LineListener) l).update(new LineEvent(this, type, pos));
        }
        public void open() { if (!open) { open = true; fire(LineEvent.Type.OPEN, 0); } }
        public void close() { if (open) { open = false; fire(LineEvent.Type.CLOSE, 0); } }
    }

    static final class NullMixer extends Base implements Mixer {
        final Vector<Line> lines = new Vector<Line>();
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] { LINE }; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        /**
         * Only a supported request gets the single LINE; others get an empty array.
         */
        public Line.Info[] getSourceLineInfo(Line.Info i) { return isLineSupported(i) ? getSourceLineInfo() : getTargetLineInfo(); }
        public Line.Info[] getTargetLineInfo(Line.Info i) { return new Line.Info[0]; }
        public boolean isLineSupported(Line.Info i) {
            // The requested class must be a supertype of SourceDataLine, so Line, DataLine and
            // SourceDataLine pass and TargetDataLine or Clip do not.
            if (!i.getLineClass().isAssignableFrom(SourceDataLine.class)) return false;
            // A plain Line.Info has no formats and passes; a DataLine.Info passes only if every
            // listed format is signed or unsigned PCM.
            AudioFormat[] fs = i instanceof DataLine.Info ? ((DataLine.Info) i).getFormats() : new AudioFormat[0];
            for (AudioFormat f : fs) if (!f.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)
                    && !f.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)) return false;
            return true;
        }
        public Line getLine(Line.Info i) {
            if (!isLineSupported(i)) throw new IllegalArgumentException("not supported: " + i);
            // A new line per call; it joins the mixer's list only when opened.
            return new NullLine();
        }
        /**
         * NOT_SPECIFIED here means no limit on the number of lines.
         */
        public int getMaxLines(Line.Info i) { return isLineSupported(i) ? AudioSystem.NOT_SPECIFIED : 0; }
        public Line[] getSourceLines() { return lines.toArray(new Line[0]); }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] ls, boolean maintainSync) { throw new IllegalArgumentException("no sync"); }
        public void unsynchronize(Line[] ls) { throw new IllegalArgumentException("no sync"); }
        public boolean isSynchronizationSupported(Line[] ls, boolean maintainSync) { return false; }
    }

    /** Plays nothing: frames leave the buffer at the format's frame rate while the line runs. */
    static final class NullLine extends Base implements SourceDataLine {
        /**
         * Defaults until opened: 44.1 kHz, 16-bit, stereo, 4 bytes per frame.
         */
        AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
        int bufferSize, frameSize = 4;
        float rate = 44100f;
        boolean running;
        /**
         * flushes is a counter that flush, close and an interrupt raise; write and drain end their
         * loops when it moves past the value they began with.
         */
        long written, base, since, flushes; // frames written; frames played until `since` (nanoTime)

        public Line.Info getLineInfo() { return LINE; }
        public void open() { open(format); }
        public void open(AudioFormat f) { open(f, AudioSystem.NOT_SPECIFIED); }
        public synchronized void open(AudioFormat f, int size) {
            if (open) return;
            format = f;
            // A NOT_SPECIFIED frame size (-1) becomes 1, so later divisions never divide by zero.
            frameSize = Math.max(1, f.getFrameSize());
            rate = f.getFrameRate() > 0 ? f.getFrameRate() : 44100f;
            // For 16-bit stereo at 44100 with no size: 22050 frames, 88200 bytes; size 1000 gives
            // 250 frames; size 3 gives 0 frames, raised to 1, so 4 bytes. bufferSize is always
            // whole frames.
            int frames = size > 0 ? size / frameSize : (int) (rate / 2); // default: half a second
            bufferSize = Math.max(1, frames) * frameSize;
            // A reopened line starts again at frame 0.
            written = base = 0;
            MIXER.lines.add(this);
            super.open();
        }
        public void close() {
            // Wakes any write or drain waiting on this line; the raised counter makes them return.
            synchronized (this) { running = false; flushes++; notifyAll(); }
            MIXER.lines.remove(this);
            super.close();
        }
        /** Frames played so far; an emptied buffer keeps the device idle until more comes. */
        synchronized long played() {
            if (!running) return base;
            // Elapsed time times the rate: base 0, 0.25 s at 44100 gives 11025 frames.
            long now = System.nanoTime(), p = base + (long) ((now - since) * (double) rate / 1e9);
            // When the count reaches what was written, the buffer has run dry; moving base and
            // since to now stops idle time counting as played once more data comes.
            if (p >= written) { base = written; since = now; return written; }
            return p;
        }
        public void start() {
            // since starts now, so time before start is not counted as playing; the event fires
            // after the lock is released.
            synchronized (this) { if (running) return; since = System.nanoTime(); running = true; notifyAll(); }
            fire(LineEvent.Type.START, getLongFramePosition());
        }
        public void stop() {
            // played() must be read while still running, since a stopped line only reports base.
            synchronized (this) { if (!running) return; base = played(); running = false; notifyAll(); }
            fire(LineEvent.Type.STOP, getLongFramePosition());
        }
        /**
         * Discards buffered frames by counting them as played.
         */
        public synchronized void flush() { base = written; since = System.nanoTime(); flushes++; notifyAll(); }
        public synchronized void drain() {
            // Waits until all written frames are played, or the line is closed, stopped or
            // flushed; on a stopped line it returns at once.
            for (long f = flushes; open && running && f == flushes && played() < written; ) pause();
        }
        synchronized void pause() {
            // Sleeps for the time left to play, clamped to 1-20 ms: 4410 frames at 44100 are 100
            // ms, so 20. wait releases the lock so flush, stop or close can run meanwhile.
            long msLeft = (long) ((written - played()) * 1000 / rate);
            // An interrupt keeps the thread's flag and raises flushes, so the calling write or
            // drain returns.
            try { wait(Math.max(1, Math.min(20, msLeft))); } catch (InterruptedException e) { Thread.currentThread().interrupt(); flushes++; }
        }
        public synchronized int write(byte[] b, int off, int len) {
            if (len % frameSize != 0) throw new IllegalArgumentException("not a whole number of frames: " + len);
            if (off < 0 || len < 0 || off + len > b.length) throw new ArrayIndexOutOfBoundsException(off + len);
            int done = 0;
            // Blocks until len bytes fit, taking whatever room opens. It returns fewer bytes if
            // the line is flushed or closed meanwhile. While stopped nothing plays, so a full
            // buffer blocks until start, flush or close.
            for (long f = flushes; open && f == flushes && done < len; ) {
                int n = Math.min(len - done, available());
                // n is a whole number of frames, since len and available() both are.
                if (n > 0) { written += n / frameSize; done += n; } else pause();
            }
            return done;
        }
        /**
         * Free bytes are the buffer minus the unplayed frames: 88200 bytes, 22050 written, 11025
         * played gives 88200 - 11025*4 = 44100; a closed line reports 0.
         */
        public synchronized int available() { return open ? (int) (bufferSize - (written - played()) * frameSize) : 0; }
        public int getBufferSize() { return bufferSize; }
        public AudioFormat getFormat() { return format; }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public int getFramePosition() { return (int) played(); }
        public long getLongFramePosition() { return played(); }
        public long getMicrosecondPosition() { return (long) (played() * 1e6 / rate); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    }
}
