/** Stand-in for the Plasmo Voice protocol's source audio end packet: a source stopped sending. */
package su.plo.voice.proto.packets.tcp.clientbound;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;

import java.io.IOException;
import java.util.UUID;

import su.plo.voice.proto.packets.Packet;
import su.plo.voice.proto.packets.PacketHandler;
import su.plo.voice.proto.packets.PacketUtil;

public final class SourceAudioEndPacket implements Packet<PacketHandler> {
    private UUID sourceId;
    private long sequenceNumber;

    /** Empty packet for {@link #read} to fill. */
    public SourceAudioEndPacket() {
    }

    public SourceAudioEndPacket(UUID sourceId, long sequenceNumber) {
        this.sourceId = sourceId;
        this.sequenceNumber = sequenceNumber;
    }

    public UUID getSourceId() {
        return sourceId;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    @Override
    public void read(ByteArrayDataInput in) throws IOException {
        sourceId = PacketUtil.readUUID(in);
        sequenceNumber = in.readLong();
    }

    /** Source id (UUID), then sequence number (long). */
    @Override
    public void write(ByteArrayDataOutput out) throws IOException {
        PacketUtil.writeUUID(out, sourceId);
        out.writeLong(sequenceNumber);
    }
}
