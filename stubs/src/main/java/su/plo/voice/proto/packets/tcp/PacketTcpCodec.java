/** Stand-in for the Plasmo Voice protocol's TCP-channel codec: a type id byte, then the packet. */
package su.plo.voice.proto.packets.tcp;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;

import su.plo.voice.proto.packets.Packet;
import su.plo.voice.proto.packets.PacketHandler;
import su.plo.voice.proto.packets.tcp.clientbound.SourceAudioEndPacket;
import su.plo.voice.proto.packets.tcp.clientbound.SourceInfoPacket;
import su.plo.voice.proto.packets.udp.clientbound.SelfAudioInfoPacket;
import su.plo.voice.proto.packets.udp.clientbound.SourceAudioPacket;

/** Ids: 1 SourceInfoPacket, 2 SourceAudioEndPacket, 3 SelfAudioInfoPacket, 4 SourceAudioPacket. */
public final class PacketTcpCodec {
    private PacketTcpCodec() {
    }

    /** Reads the id and that packet; empty for an unknown id. */
    public static Optional<Packet<PacketHandler>> decode(ByteArrayDataInput in) {
        // In this stub, ids 3 and 4 put two UDP packets on the TCP codec; in Plasmo Voice those
        // packets go through its UDP codec, and the TCP codec knows only packets from its tcp
        // packages.
        Packet<PacketHandler> packet = switch (in.readByte()) {
            case 1 -> new SourceInfoPacket();
            case 2 -> new SourceAudioEndPacket();
            case 3 -> new SelfAudioInfoPacket();
            case 4 -> new SourceAudioPacket();
            default -> null;
        };
        if (packet == null) {
            return Optional.empty();
        }
        try {
            packet.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Optional.of(packet);
    }

    /** Writes the packet's id, then the packet; throws IllegalArgumentException for other packets. */
    public static byte[] encode(Packet<?> packet) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        out.writeByte(idOf(packet));
        try {
            packet.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static int idOf(Packet<?> packet) {
        if (packet instanceof SourceInfoPacket) {
            return 1;
        } else if (packet instanceof SourceAudioEndPacket) {
            return 2;
        } else if (packet instanceof SelfAudioInfoPacket) {
            return 3;
        } else if (packet instanceof SourceAudioPacket) {
            return 4;
        }
        throw new IllegalArgumentException("No TCP id for " + packet.getClass().getName());
    }
}
