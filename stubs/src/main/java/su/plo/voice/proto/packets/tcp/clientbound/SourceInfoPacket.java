/** Stand-in for the Plasmo Voice protocol's source info packet: carries one serialized SourceInfo. */
package su.plo.voice.proto.packets.tcp.clientbound;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;

import java.io.IOException;

import su.plo.voice.proto.data.audio.source.SourceInfo;
import su.plo.voice.proto.packets.Packet;
import su.plo.voice.proto.packets.PacketHandler;

public final class SourceInfoPacket implements Packet<PacketHandler> {
    private SourceInfo sourceInfo;

    /** Empty packet for {@link #read} to fill. */
    public SourceInfoPacket() {
    }

    public SourceInfoPacket(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    @Override
    public void read(ByteArrayDataInput in) throws IOException {
        sourceInfo = SourceInfo.of(in);
    }

    /** The source info as {@link SourceInfo#serialize} writes it. */
    @Override
    public void write(ByteArrayDataOutput out) throws IOException {
        sourceInfo.serialize(out);
    }
}
