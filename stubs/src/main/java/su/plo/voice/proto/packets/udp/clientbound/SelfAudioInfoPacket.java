/** Stand-in for the Plasmo Voice protocol's self audio info packet: the server's echo of a sent frame. */
package su.plo.voice.proto.packets.udp.clientbound;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;

import java.io.IOException;
import java.util.UUID;

import su.plo.voice.proto.packets.Packet;
import su.plo.voice.proto.packets.PacketHandler;
import su.plo.voice.proto.packets.PacketUtil;

public final class SelfAudioInfoPacket implements Packet<PacketHandler> {
    private UUID sourceId;
    private long sequenceNumber;
    private byte[] data;
    private short distance;

    /** Empty packet for {@link #read} to fill. */
    public SelfAudioInfoPacket() {
    }

    public SelfAudioInfoPacket(UUID sourceId, long sequenceNumber, byte[] data, short distance) {
        this.sourceId = sourceId;
        this.sequenceNumber = sequenceNumber;
        this.data = data;
        this.distance = distance;
    }

    public UUID getSourceId() {
        return sourceId;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public byte[] getData() {
        return data;
    }

    public short getDistance() {
        return distance;
    }

    @Override
    public void read(ByteArrayDataInput in) throws IOException {
        sourceId = PacketUtil.readUUID(in);
        sequenceNumber = in.readLong();
        data = new byte[in.readInt()];
        in.readFully(data);
        distance = in.readShort();
    }

    /** Source id (UUID), sequence number (long), data (int length, bytes), distance (short). */
    @Override
    public void write(ByteArrayDataOutput out) throws IOException {
        PacketUtil.writeUUID(out, sourceId);
        out.writeLong(sequenceNumber);
        out.writeInt(data.length);
        out.write(data);
        out.writeShort(distance);
    }
}
