package dev.telvanor.host.sound;


import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;

/** Stand-in for what a sound card's data lines share: open/start/stop/close, format, buffer size, position and events. */
abstract class StubDataLine extends StubLine implements DataLine {
    /** Default buffer: half a second. */
    private static final int DEFAULT_BUFFER = 48_000;

    protected final Object lock = new Object();
    protected final AudioFormat format = StubMixerProvider.FORMAT;
    protected final int frameSize = format.getFrameSize();
    protected boolean open;
    protected boolean running;
    protected int bufferSize = DEFAULT_BUFFER;
    /** Bytes read or written since open. */
    protected long bytesDone;

    private final StubMixer mixer;
    private final DataLine.Info info;

    StubDataLine(StubMixer mixer, DataLine.Info info) {
        this.mixer = mixer;
        this.info = info;
    }

    /** Prepares the device side (file, settings) when the line opens, under the lock. */
    protected abstract void onOpen() throws LineUnavailableException;

    /** Called under the lock when the line starts. */
    protected void onStart() {
    }

    public void open(AudioFormat wanted) throws LineUnavailableException {
        open(wanted, AudioSystem.NOT_SPECIFIED);
    }

    public void open(AudioFormat wanted, int bufferBytes) throws LineUnavailableException {
        if (!format.matches(wanted)) {
            throw new IllegalArgumentException("Unsupported format " + wanted + "; the stand-in takes " + format);
        }
        synchronized (lock) {
            if (open) {
                return;
            }
            onOpen();
            bufferSize = bufferBytes > 0 ? Math.max(frameSize, bufferBytes - bufferBytes % frameSize) : DEFAULT_BUFFER;
            bytesDone = 0;
            open = true;
        }
        mixer.lineOpened(this);
        fire(LineEvent.Type.OPEN);
    }

    @Override
    public void open() throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void close() {
        synchronized (lock) {
            if (!open) {
                return;
            }
            open = false;
            running = false;
            lock.notifyAll();
        }
        mixer.lineClosed(this);
        fire(LineEvent.Type.CLOSE);
    }

    @Override
    public void start() {
        synchronized (lock) {
            if (!open || running) {
                return;
            }
            running = true;
            onStart();
            lock.notifyAll();
        }
        fire(LineEvent.Type.START);
    }

    @Override
    public void stop() {
        synchronized (lock) {
            if (!running) {
                return;
            }
            running = false;
            lock.notifyAll();
        }
        fire(LineEvent.Type.STOP);
    }

    @Override
    public boolean isOpen() {
        synchronized (lock) {
            return open;
        }
    }

    @Override
    public boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    @Override
    public boolean isActive() {
        return isRunning();
    }

    /**
     * Returns at once, unlike Java Sound's DataLine.drain, which blocks until the line's queued
     * data has been processed.
     */
    @Override
    public void drain() {
    }

    /**
     * The stub's flush discards nothing, while Java Sound's DataLine.flush drops queued data; the
     * microphone line overrides it.
     */
    @Override
    public void flush() {
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public int getBufferSize() {
        synchronized (lock) {
            return bufferSize;
        }
    }

    @Override
    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public long getLongFramePosition() {
        synchronized (lock) {
            return bytesDone / frameSize;
        }
    }

    @Override
    public long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1_000_000L / format.getFrameRate());
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo() {
        return info;
    }

    protected void checkFrames(int len) {
        if (len % frameSize != 0) {
            throw new IllegalArgumentException(len + " bytes is not a whole number of " + frameSize + "-byte frames");
        }
    }

    private void fire(LineEvent.Type type) {
        fire(type, getLongFramePosition());
    }
}
