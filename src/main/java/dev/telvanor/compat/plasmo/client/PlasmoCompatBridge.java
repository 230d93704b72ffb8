package dev.telvanor.compat.plasmo.client;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.voice.api.client.event.audio.capture.AudioCaptureProcessedEvent;
import su.plo.voice.api.event.Event;
import su.plo.voice.proto.data.audio.source.SourceInfo;
import su.plo.voice.proto.packets.tcp.clientbound.SourceAudioEndPacket;
import su.plo.voice.proto.packets.udp.clientbound.SelfAudioInfoPacket;
import su.plo.voice.proto.packets.udp.clientbound.SourceAudioPacket;

/**
 * Hands TelvaNor's voice pipeline and the Plasmo channels on to the Plasmo API client, so
 * add-ons see sources, activations and events. Every call is a no-op until {@link #hook} ran.
 */
@Environment(EnvType.CLIENT)
public final class PlasmoCompatBridge {
    private static volatile RosePlasmoClientImpl client;

    private PlasmoCompatBridge() {
    }

    public static void hook(RosePlasmoClientImpl plasmoClient) {
        client = plasmoClient;
    }

    /** A processed microphone frame; {@code active} is whether it is being sent. */
    public static void onMicProcessed(short[] pcm, boolean active) {
        RosePlasmoClientImpl c = client;
        if (c == null) return;
        c.setProximityActive(active);
        c.getEventBus().fire(new AudioCaptureProcessedEvent(new RoseProcessedSamples(pcm)));
    }

    /** Decoded voice of another player, already scaled by {@code gain}. */
    public static void onPlayerAudio(UUID playerId, String name, short[] pcm, float gain) {
        RosePlasmoClientImpl c = client;
        if (c == null) return;
        RosePlayerClientAudioSource source = c.sources().sourceFor(playerId, name);
        source.process(new SourceAudioPacket(0L, (byte) 0, shortsToBytes(pcm), source.getSourceInfo().getId(), (short) 0));
        source.alSource().write(pcm, false);
    }

    public static void onSourceInfo(SourceInfo info) {
        RosePlasmoClientImpl c = client;
        if (c == null || info == null) return;
        c.sources().createOrUpdateSource(info);
        DiscPlaybackEngine.onSourceInfo(info);
    }

    /** The serialized source audio packet, played off the client thread. */
    public static void onSourceAudioRaw(byte[] data) {
        if (client == null) return;
        DiscPlaybackEngine.playRaw(data);
    }

    public static void onSourceAudioPacket(SourceAudioPacket packet) {
        RosePlasmoClientImpl c = client;
        if (c == null) return;
        c.sources().getSourceById(packet.getSourceId(), true).ifPresent(source -> source.process(packet));
    }

    public static void onSourceAudioEnd(SourceAudioEndPacket packet) {
        RosePlasmoClientImpl c = client;
        if (c == null) return;
        c.sources().getSourceById(packet.getSourceId(), true).ifPresent(source -> source.process(packet));
        DiscPlaybackEngine.stop(packet.getSourceId());
    }

    /** An encoded frame that was sent over UDP. */
    public static void onVoicePacketSent(byte[] frame, boolean talking) {
        RosePlasmoClientImpl c = client;
        if (c == null) return;
        c.getEventBus().fire(new VoicePacketSentEvent(frame, talking));
    }

    public static void onSelfAudioInfo(SelfAudioInfoPacket packet) {
        RosePlasmoClientImpl c = client;
        if (c == null) return;
        c.getEventBus().fire(new SelfAudioInfoEvent(packet));
    }

    /** 16-bit little-endian. */
    public static byte[] shortsToBytes(short[] samples) {
        byte[] out = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            out[i * 2] = (byte) samples[i];
            out[i * 2 + 1] = (byte) (samples[i] >> 8);
        }
        return out;
    }

    /** Fired for each encoded voice frame TelvaNor sends. */
    @Environment(EnvType.CLIENT)
    public record VoicePacketSentEvent(byte[] frame, boolean talking) implements Event {
    }

    /** Fired for each self audio info packet from the server. */
    @Environment(EnvType.CLIENT)
    public record SelfAudioInfoEvent(SelfAudioInfoPacket packet) implements Event {
    }
}
