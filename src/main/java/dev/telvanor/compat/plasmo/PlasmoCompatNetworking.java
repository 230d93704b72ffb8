/*
 * Registers Fabric client receivers for five Plasmo payload channels and turns each payload's
 * bytes into a Plasmo packet or source info for PlasmoCompatBridge. Payload types are registered
 * first, then each receiver schedules decoding on the client thread via ctx.client().execute;
 * source-audio payloads also hand their raw bytes to the bridge on the receiving thread before
 * that. The main channel carries TCP-codec packets, dispatched by type to the same bridge methods
 * the dedicated channels use. Parse failures are dropped silently, except on the dedicated
 * source-info channel, which logs a warning.
 */
package dev.telvanor.compat.plasmo;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import dev.telvanor.compat.plasmo.client.PlasmoCompatBridge;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

import org.slf4j.LoggerFactory;

import su.plo.voice.proto.data.audio.source.SourceInfo;
import su.plo.voice.proto.packets.Packet;
import su.plo.voice.proto.packets.PacketHandler;
import su.plo.voice.proto.packets.tcp.PacketTcpCodec;
import su.plo.voice.proto.packets.tcp.clientbound.SourceAudioEndPacket;
import su.plo.voice.proto.packets.tcp.clientbound.SourceInfoPacket;
import su.plo.voice.proto.packets.udp.clientbound.SelfAudioInfoPacket;
import su.plo.voice.proto.packets.udp.clientbound.SourceAudioPacket;

/**
 * Receives Plasmo payloads from the server, decodes them and hands them to {@link PlasmoCompatBridge}.
 */
@Environment(EnvType.CLIENT)
final class PlasmoCompatNetworking {
    private PlasmoCompatNetworking() {
    }

    static void register() {
        // Runs before any receiver is attached, so the payload ids and codecs the receivers refer
        // to are already registered.
        RosePlasmoPayload.register();
        ClientPlayNetworking.registerGlobalReceiver(RosePlasmoPayload.MAIN_ID,
                (RosePlasmoPayload.MainChannel payload, ClientPlayNetworking.Context ctx) ->
                        ctx.client().execute(() -> handleTcpPayload(payload.data())));
        ClientPlayNetworking.registerGlobalReceiver(RosePlasmoPayload.SOURCE_AUDIO_ID,
                (RosePlasmoPayload.SourceAudio payload, ClientPlayNetworking.Context ctx) -> {
                    byte[] data = payload.data();
                    // raw bytes go to the bridge immediately; the parsed packet is handled on the client thread
                    PlasmoCompatBridge.onSourceAudioRaw(data);
                    // This lambda captures the same array already passed to the bridge above; it
                    // is parsed here, not copied.
                    ctx.client().execute(() -> {
                        try {
                            SourceAudioPacket p = new SourceAudioPacket();
                            // The packet is read from the payload's full byte array; if reading
                            // throws, it is discarded without logging.
                            p.read(ByteStreams.newDataInput(data));
                            PlasmoCompatBridge.onSourceAudioPacket(p);
                        } catch (Throwable ignored) {
                        }
                    });
                });
        ClientPlayNetworking.registerGlobalReceiver(RosePlasmoPayload.SELF_AUDIO_INFO_ID,
                (RosePlasmoPayload.SelfAudioInfo payload, ClientPlayNetworking.Context ctx) ->
                        ctx.client().execute(() -> {
                            try {
                                SelfAudioInfoPacket p = new SelfAudioInfoPacket();
                                p.read(ByteStreams.newDataInput(payload.data()));
                                // Self audio info is parsed and delivered only on the client
                                // thread, with no raw-bytes step.
                                PlasmoCompatBridge.onSelfAudioInfo(p);
                            } catch (Throwable ignored) {
                            }
                        }));
        ClientPlayNetworking.registerGlobalReceiver(RosePlasmoPayload.SOURCE_AUDIO_END_ID,
                (RosePlasmoPayload.SourceAudioEnd payload, ClientPlayNetworking.Context ctx) ->
                        ctx.client().execute(() -> {
                            try {
                                SourceAudioEndPacket p = new SourceAudioEndPacket();
                                p.read(ByteStreams.newDataInput(payload.data()));
                                PlasmoCompatBridge.onSourceAudioEnd(p);
                            } catch (Throwable ignored) {
                            }
                        }));
        ClientPlayNetworking.registerGlobalReceiver(RosePlasmoPayload.SOURCE_INFO_ID,
                (RosePlasmoPayload.SourceInfo payload, ClientPlayNetworking.Context ctx) ->
                        ctx.client().execute(() -> handleSourceInfoPayload(payload.data())));
    }

    /**
     * Dedicated-channel source info is a bare SourceInfo read with SourceInfo.of, whereas on the
     * main channel it arrives inside a SourceInfoPacket.
     */
    private static void handleSourceInfoPayload(byte[] data) {
        try {
            SourceInfo info = SourceInfo.of(ByteStreams.newDataInput(data));
            PlasmoCompatBridge.onSourceInfo(info);
        } catch (Throwable t) {
            LoggerFactory.getLogger("telvanor").warn("Failed to parse source_info: {}", t.toString());
        }
    }

    /**
     * Called on the client thread; an empty decode result returns with nothing done, and decoded
     * packets of any other type are ignored.
     */
    private static void handleTcpPayload(byte[] data) {
        try {
            Optional<Packet<PacketHandler>> opt = PacketTcpCodec.decode(ByteStreams.newDataInput(data));
            if (opt.isEmpty()) {
                return;
            }
            Packet<?> packet = opt.get();
            if (packet instanceof SourceAudioPacket p) {
                // re-serialize the packet so the bridge also receives its raw bytes
                ByteArrayDataOutput out = ByteStreams.newDataOutput();
                p.write(out);
                PlasmoCompatBridge.onSourceAudioRaw(out.toByteArray());
                // As on the dedicated source-audio channel, raw bytes reach the bridge first and
                // the parsed packet is handed over through the client executor.
                class_310.method_1551().execute(() -> PlasmoCompatBridge.onSourceAudioPacket(p));
            } else if (packet instanceof SourceAudioEndPacket p) {
                // The remaining three types are passed straight to the bridge because this method
                // already runs on the client thread.
                PlasmoCompatBridge.onSourceAudioEnd(p);
            } else if (packet instanceof SelfAudioInfoPacket p) {
                PlasmoCompatBridge.onSelfAudioInfo(p);
            } else if (packet instanceof SourceInfoPacket p) {
                PlasmoCompatBridge.onSourceInfo(p.getSourceInfo());
            }
        } catch (Throwable ignored) {
        }
    }
}
