/** Stand-in for the Plasmo Voice protocol's packet interface: read and write its body. */
package su.plo.voice.proto.packets;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;

import java.io.IOException;

public interface Packet<T extends PacketHandler> {
    /** Reads exactly what {@link #write} writes. */
    void read(ByteArrayDataInput in) throws IOException;

    void write(ByteArrayDataOutput out) throws IOException;
}
