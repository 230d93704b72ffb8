/*
 * Decodes and plays the Opus audio of static voice sources on the client at the configured disc
 * volume, and reports which of them are playing and where. Source info from the bridge fills a map
 * of static sources, and only audio for those ids plays. Raw audio packets and stop requests go
 * onto one daemon thread in arrival order. That thread decodes each packet with a decoder kept for
 * its source and writes the scaled PCM to that source's own output line. Sources in the playing
 * map with a known position are exposed as markers to other threads.
 */
package dev.telvanor.compat.plasmo.client;

import com.google.common.io.ByteStreams;

import dev.telvanor.mod.client.config.TelvaNorConfig;

import io.github.jaredmdobson.concentus.OpusDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.slib.api.position.Pos3d;
import su.plo.voice.proto.data.audio.source.SourceInfo;
import su.plo.voice.proto.data.audio.source.StaticSourceInfo;
import su.plo.voice.proto.packets.udp.clientbound.SourceAudioPacket;

/**
 * Plays the Opus audio of static sources (discs in jukeboxes) at the configured disc volume,
 * from the first audio packet until the end packet, on one background thread.
 */
@Environment(EnvType.CLIENT)
public final class DiscPlaybackEngine {
    private static final int SAMPLE_RATE = 48000;
    /**
     * 48 kHz, 16-bit, mono, signed, little-endian: the same byte order as
     * PlasmoCompatBridge.shortsToBytes, so decoded frames can be written without conversion.
     */
    private static final AudioFormat FORMAT = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);
    /** 120 ms, the longest Opus packet. */
    private static final int MAX_FRAME = SAMPLE_RATE * 120 / 1000;

    /**
     * Written from the caller's thread by onSourceInfo and read on the disc thread, hence a
     * concurrent map.
     */
    private static final Map<UUID, StaticSourceInfo> staticSources = new ConcurrentHashMap<>();
    /**
     * An entry is created by the first audio packet of a source and removed by stop;
     * activeJukeboxMarkers reads its keys from another thread.
     */
    private static final Map<UUID, Playback> playing = new ConcurrentHashMap<>();
    /**
     * A single thread runs every decode, write and stop in submission order; as a daemon it does
     * not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "TelvaNor-Disc");
        t.setDaemon(true);
        return t;
    });

    private DiscPlaybackEngine() {
    }

    /** Static sources are kept with their positions; other kinds are not discs. */
    static void onSourceInfo(SourceInfo info) {
        if (info instanceof StaticSourceInfo staticInfo) {
            staticSources.put(staticInfo.getId(), staticInfo);
        }
    }

    static void playRaw(byte[] data) {
        // Parsing and decoding happen later on the disc thread, so the caller returns at once.
        EXECUTOR.execute(() -> play(data));
    }

    /** Queued behind the audio already received, so the source ends after it. */
    static void stop(UUID sourceId) {
        EXECUTOR.execute(() -> {
            // With the entry removed, a later packet for the same id opens a new decoder and line.
            Playback playback = playing.remove(sourceId);
            if (playback != null) {
                playback.line.close();
            }
        });
    }

    /** The static sources now playing. */
    public static List<DiscSourceState> activeJukeboxMarkers() {
        List<DiscSourceState> markers = new ArrayList<>();
        // Sources that are playing but have no stored info or position are skipped, so the list
        // may be shorter than the playing map or empty.
        for (UUID id : playing.keySet()) {
            StaticSourceInfo info = staticSources.get(id);
            Pos3d pos = info == null ? null : info.getPosition();
            if (pos != null) {
                markers.add(new DiscSourceState(id, pos.getX(), pos.getY(), pos.getZ()));
            }
        }
        return markers;
    }

    private static void play(byte[] data) {
        try {
            SourceAudioPacket packet = new SourceAudioPacket();
            packet.read(ByteStreams.newDataInput(data));
            UUID id = packet.getSourceId();
            // Entity sources, unknown ids and packets that fail to parse never reach the decoder.
            if (!staticSources.containsKey(id)) {
                return;
            }
            Playback playback = playing.get(id);
            // Opus decoding keeps state between packets, so each source needs its own decoder. If
            // the constructor throws because no output line is available, the catch below drops
            // the packet and the next packet tries again.
            if (playback == null) {
                playback = new Playback();
                playing.put(id, playback);
            }
            short[] pcm = new short[MAX_FRAME];
            byte[] opus = packet.getData();
            int samples = playback.decoder.decode(opus, 0, opus.length, pcm, 0, pcm.length, false);
            // Read on every packet, so a volume change applies from the next packet. For example,
            // 50 gives a gain of 0.5 and a sample of 20000 becomes 10000; at 150 a sample of 30000
            // would give 45000, which is clamped to 32767.
            float gain = TelvaNorConfig.INSTANCE.discVolume / 100f;
            for (int i = 0; i < samples; i++) {
                pcm[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(pcm[i] * gain)));
            }
            // Only the decoded samples are kept, so a 20 ms packet (960 samples) writes 1920
            // bytes.
            byte[] out = PlasmoCompatBridge.shortsToBytes(Arrays.copyOf(pcm, samples));
            // The write blocks until the line has room, and that holds up every other source and
            // stop queued behind it.
            playback.line.write(out, 0, out.length);
        } catch (Exception ignored) {
            // A packet that fails to parse or decode is dropped; later packets still play.
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class Playback {
        private final OpusDecoder decoder;
        private final SourceDataLine line;

        Playback() throws Exception {
            decoder = new OpusDecoder(SAMPLE_RATE, 1);
            line = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, FORMAT));
            // The buffer holds four of the longest packets: 5760 * 2 * 4 = 46080 bytes, or 480 ms.
            line.open(FORMAT, MAX_FRAME * 2 * 4);
            line.start();
        }
    }

    /** A playing static source and where it is. */
    @Environment(EnvType.CLIENT)
    public static final class DiscSourceState {
        public final UUID sourceId;
        public final double x;
        public final double y;
        public final double z;

        DiscSourceState(UUID sourceId, double x, double y, double z) {
            this.sourceId = sourceId;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public int blockX() {
            // floor rather than a cast, so negative coordinates fall into the lower block: -2.5
            // gives -3, where a cast would give -2.
            return (int) Math.floor(x);
        }

        public int blockY() {
            return (int) Math.floor(y);
        }

        public int blockZ() {
            return (int) Math.floor(z);
        }
    }
}
