package dev.telvanor.host.sound;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/** Stand-in for a sound card's Java Sound driver: microphone mixers fed from PCM files and a speaker mixer writing to a file. */
public final class StubMixerProvider extends MixerProvider {
    /** 48 kHz, 16-bit, signed, little-endian, mono: the only format the stand-in lines take. */
    static final AudioFormat FORMAT = new AudioFormat(48_000f, 16, 1, true, false);

    private static final Map<String, StubMixer> MIXERS = new ConcurrentHashMap<>();

    @Override
    public Mixer.Info[] getMixerInfo() {
        List<StubMixer> mixers = mixers();
        Mixer.Info[] infos = new Mixer.Info[mixers.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = mixers.get(i).getMixerInfo();
        }
        return infos;
    }

    @Override
    public boolean isMixerSupported(Mixer.Info info) {
        return find(info) != null;
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null) {
            return mixers().get(0);
        }
        StubMixer mixer = find(info);
        if (mixer == null) {
            throw new IllegalArgumentException("Mixer not provided by the stand-in: " + info);
        }
        return mixer;
    }

    /** Matches by name too, since the list is rebuilt from the setting on every call. */
    private static StubMixer find(Mixer.Info info) {
        for (StubMixer m : mixers()) {
            if (m.getMixerInfo() == info
                    || (info instanceof StubMixer.Info && m.getMixerInfo().getName().equals(info.getName()))) {
                return m;
            }
        }
        return null;
    }

    /** Microphones from system property telvanor.mics (comma-separated paths), then the speaker. */
    private static List<StubMixer> mixers() {
        List<StubMixer> out = new ArrayList<>();
        int n = 0;
        for (String part : System.getProperty("telvanor.mics", "").split(",")) {
            String path = part.trim();
            if (path.isEmpty()) {
                continue;
            }
            n++;
            Path file = Path.of(path);
            String name = "Stub Mic " + n + " (" + file.getFileName() + ")";
            out.add(MIXERS.computeIfAbsent(name + "|" + file.toAbsolutePath(), k -> StubMixer.microphone(name, file)));
        }
        if (n == 0) {
            out.add(MIXERS.computeIfAbsent("Stub Microphone", k -> StubMixer.microphone(k, null)));
        }
        out.add(MIXERS.computeIfAbsent("Stub Speaker", StubMixer::speaker));
        return out;
    }
}
