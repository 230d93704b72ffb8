package dev.telvanor.host.sound;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for a speaker playback line: what is played is appended to the file named by telvanor.speaker. */
final class StubSpeakerLine extends StubDataLine implements SourceDataLine {
    private static final Logger LOG = LoggerFactory.getLogger("telvanor-sound");
    /** Shared by all speaker lines so that their writes never interleave inside one call. */
    private static final Object FILE_LOCK = new Object();

    private Path target;

    StubSpeakerLine(StubMixer mixer, DataLine.Info info) {
        super(mixer, info);
    }

    @Override
    protected void onOpen() {
        String setting = System.getProperty("telvanor.speaker", "").trim();
        target = setting.isEmpty() ? null : Path.of(setting);
    }

    /** Appends at once (no mixing, no blocking) and returns the byte count; a line that is not open takes nothing. */
    @Override
    public int write(byte[] b, int off, int len) {
        checkFrames(len);
        Path file;
        synchronized (lock) {
            if (!open) {
                return 0;
            }
            file = target;
            bytesDone += len;
        }
        if (file != null && len > 0) {
            synchronized (FILE_LOCK) {
                try (OutputStream out = Files.newOutputStream(file, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                    out.write(b, off, len);
                } catch (IOException e) {
                    LOG.warn("Speaker stand-in cannot write {}: {}", file, e.toString());
                }
            }
        }
        return len;
    }

    /** Playback is instant, so the whole buffer is always free. */
    @Override
    public int available() {
        synchronized (lock) {
            return open ? bufferSize : 0;
        }
    }
}
