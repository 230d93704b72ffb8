/** Stand-in for the Plasmo Voice protocol's source audio packet: one encoded frame of a source. */
package su.plo.voice.proto.packets.udp.clientbound;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;

import java.io.IOException;
import java.util.UUID;

import su.plo.voice.proto.packets.Packet;
import su.plo.voice.proto.packets.PacketHandler;
import su.plo.voice.proto.packets.PacketUtil;

public final class SourceAudioPacket implements Packet<PacketHandler> {
    private long sequenceNumber;
    private byte sourceState;
    private byte[] data;
    private UUID sourceId;
    private short distance;

    /** Empty packet for {@link #read} to fill. */
    public SourceAudioPacket() {
    }

    public SourceAudioPacket(long sequenceNumber, byte sourceState, byte[] data, UUID sourceId, short distance) {
        this.sequenceNumber = sequenceNumber;
        this.sourceState = sourceState;
        this.data = data;
        this.sourceId = sourceId;
        this.distance = distance;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public byte getSourceState() {
        return sourceState;
    }

    public byte[] getData() {
        return data;
    }

    public UUID getSourceId() {
        return sourceId;
    }

    public short getDistance() {
        return distance;
    }

    @Override
    public void read(ByteArrayDataInput in) throws IOException {
        sequenceNumber = in.readLong();
        sourceState = in.readByte();
        data = new byte[in.readInt()];
        in.readFully(data);
        sourceId = PacketUtil.readUUID(in);
        distance = in.readShort();
    }

    /** Sequence number (long), source state (byte), data (int length, bytes), source id (UUID), distance (short). */
    @Override
    public void write(ByteArrayDataOutput out) throws IOException {
        out.writeLong(sequenceNumber);
        out.writeByte(sourceState);
        out.writeInt(data.length);
        out.write(data);
        PacketUtil.writeUUID(out, sourceId);
        out.writeShort(distance);
    }
}
