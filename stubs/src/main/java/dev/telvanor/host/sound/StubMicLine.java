package dev.telvanor.host.sound;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/** Stand-in for a microphone capture line: raw PCM from a file (or silence), looping, paced by the wall clock. */
final class StubMicLine extends StubDataLine implements TargetDataLine {
    private final Path file;
    private final long bytesPerSecond = (long) (format.getFrameRate() * frameSize);
    private byte[] pcm = new byte[0];
    private int filePos;
    private long startNanos;
    /** Bytes handed out (or flushed) since the last start. */
    private long sinceStart;

    StubMicLine(StubMixer mixer, DataLine.Info info, Path file) {
        super(mixer, info);
        this.file = file;
    }

    /**
     * Unlike a Java Sound capture line, no device is used: captured audio is the file's bytes, cut
     * to whole frames and replayed in a loop, or zeros when no file is given.
     */
    @Override
    protected void onOpen() throws LineUnavailableException {
        if (file == null) {
            pcm = new byte[0];
        } else {
            try {
                byte[] all = Files.readAllBytes(file);
                pcm = all.length % frameSize == 0 ? all : Arrays.copyOf(all, all.length - all.length % frameSize);
            } catch (IOException e) {
                LineUnavailableException ex = new LineUnavailableException("Cannot read microphone file " + file);
                ex.initCause(e);
                throw ex;
            }
        }
        filePos = 0;
    }

    @Override
    protected void onStart() {
        startNanos = System.nanoTime();
        sinceStart = 0;
    }

    /** Blocks until the wall clock since start covers the bytes delivered; returns fewer when stopped or closed meanwhile. */
    @Override
    public int read(byte[] b, int off, int len) {
        checkFrames(len);
        synchronized (lock) {
            if (!open || !running || len == 0) {
                return 0;
            }
            long target = sinceStart + len;
            try {
                while (open && running) {
                    long waitNanos = startNanos + target * 1_000_000_000L / bytesPerSecond - System.nanoTime();
                    if (waitNanos <= 0) {
                        break;
                    }
                    lock.wait(waitNanos / 1_000_000L, (int) (waitNanos % 1_000_000L));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            int n = (open && running) ? len : (int) Math.max(0, Math.min(len, covered() - sinceStart));
            n -= n % frameSize;
            copyOut(b, off, n);
            return n;
        }
    }

    /**
     * A Java Sound capture line keeps at most its buffer size of unread data, but here the count
     * keeps growing with elapsed time until read or flushed.
     */
    @Override
    public int available() {
        synchronized (lock) {
            return open && running ? (int) Math.min(Integer.MAX_VALUE, Math.max(0, covered() - sinceStart)) : 0;
        }
    }

    /** Drops what has been captured but not read. */
    @Override
    public void flush() {
        synchronized (lock) {
            if (open && running) {
                long n = Math.max(0, covered() - sinceStart);
                advance(n);
                sinceStart += n;
            }
        }
    }

    /** Bytes the wall clock covers since start, whole frames only. */
    private long covered() {
        long bytes = (System.nanoTime() - startNanos) * bytesPerSecond / 1_000_000_000L;
        return bytes - bytes % frameSize;
    }

    private void copyOut(byte[] b, int off, int n) {
        if (pcm.length == 0) {
            Arrays.fill(b, off, off + n, (byte) 0);
        } else {
            for (int done = 0; done < n; ) {
                int chunk = Math.min(n - done, pcm.length - filePos);
                System.arraycopy(pcm, filePos, b, off + done, chunk);
                done += chunk;
                filePos = (filePos + chunk) % pcm.length;
            }
        }
        sinceStart += n;
        bytesDone += n;
    }

    private void advance(long n) {
        if (pcm.length > 0) {
            filePos = (int) ((filePos + n) % pcm.length);
        }
        bytesDone += n;
    }
}
