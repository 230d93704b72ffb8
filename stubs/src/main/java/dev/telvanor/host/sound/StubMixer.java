/*
 * Behaves as a Java Sound mixer with no device behind it: opening acquires nothing, unlike a real
 * mixer's open, and only sets a flag and sends listeners an OPEN event.
 */
package dev.telvanor.host.sound;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/** Stand-in for one sound card device (a microphone or the speaker) as a Java Sound mixer. */
final class StubMixer extends StubLine implements Mixer {
    static final class Info extends Mixer.Info {
        Info(String name, String description) {
            super(name, "TelvaNor stand-in", description, "1.0");
        }
    }

    private final Info info;
    private final Path micFile;
    private final Line.Info[] sourceInfos;
    private final Line.Info[] targetInfos;
    private final List<Line> openLines = new CopyOnWriteArrayList<>();
    private volatile boolean open;

    private StubMixer(Info info, Path micFile, Line.Info[] sourceInfos, Line.Info[] targetInfos) {
        this.info = info;
        this.micFile = micFile;
        this.sourceInfos = sourceInfos;
        this.targetInfos = targetInfos;
    }

    /** A capture device reading the given file, or silence when it is null. */
    static StubMixer microphone(String name, Path file) {
        String description = file == null ? "Silent microphone" : "Microphone reading " + file;
        return new StubMixer(new Info(name, description), file, new Line.Info[0],
                new Line.Info[] {new DataLine.Info(TargetDataLine.class, StubMixerProvider.FORMAT)});
    }

    /** The playback device appending to the file named by telvanor.speaker. */
    static StubMixer speaker(String name) {
        return new StubMixer(new Info(name, "Speaker writing to telvanor.speaker"), null,
                new Line.Info[] {new DataLine.Info(SourceDataLine.class, StubMixerProvider.FORMAT)}, new Line.Info[0]);
    }

    @Override
    public Mixer.Info getMixerInfo() {
        return info;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return sourceInfos.clone();
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return targetInfos.clone();
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info wanted) {
        return matching(sourceInfos, wanted);
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info wanted) {
        return matching(targetInfos, wanted);
    }

    @Override
    public boolean isLineSupported(Line.Info wanted) {
        return matching(sourceInfos, wanted).length > 0 || matching(targetInfos, wanted).length > 0;
    }

    @Override
    public Line getLine(Line.Info wanted) {
        Line.Info[] source = matching(sourceInfos, wanted);
        if (source.length > 0) {
            return new StubSpeakerLine(this, (DataLine.Info) source[0]);
        }
        Line.Info[] target = matching(targetInfos, wanted);
        if (target.length > 0) {
            return new StubMicLine(this, (DataLine.Info) target[0], micFile);
        }
        throw new IllegalArgumentException(info.getName() + " does not support " + wanted);
    }

    @Override
    public int getMaxLines(Line.Info wanted) {
        return isLineSupported(wanted) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines() {
        return openLines.stream().filter(l -> l instanceof SourceDataLine).toArray(Line[]::new);
    }

    @Override
    public Line[] getTargetLines() {
        return openLines.stream().filter(l -> l instanceof TargetDataLine).toArray(Line[]::new);
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization is not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("Synchronization is not supported");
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
        if (!open) {
            open = true;
            fire(LineEvent.Type.OPEN);
        }
    }

    @Override
    public void close() {
        for (Line line : openLines) {
            line.close();
        }
        if (open) {
            open = false;
            fire(LineEvent.Type.CLOSE);
        }
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    /** Called by a line when it opens; a line opening opens its mixer, as with real devices. */
    void lineOpened(Line line) {
        open();
        openLines.add(line);
    }

    void lineClosed(Line line) {
        openLines.remove(line);
    }

    /** Same rule as the JDK's own mixers: the wanted info must match (be as general as) the offered one. */
    private static Line.Info[] matching(Line.Info[] offered, Line.Info wanted) {
        List<Line.Info> out = new ArrayList<>();
        for (Line.Info candidate : offered) {
            if (wanted == null || wanted.matches(candidate)) {
                out.add(candidate);
            }
        }
        return out.toArray(new Line.Info[0]);
    }

    private void fire(LineEvent.Type type) {
        fire(type, AudioSystem.NOT_SPECIFIED);
    }
}
