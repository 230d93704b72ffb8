/** Stand-in for the Plasmo Voice protocol's wire helpers for UUIDs and nullable strings. */
package su.plo.voice.proto.packets;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;

import java.util.UUID;

public final class PacketUtil {
    private PacketUtil() {
    }

    /** Two longs, most significant first. */
    public static UUID readUUID(ByteArrayDataInput in) {
        return new UUID(in.readLong(), in.readLong());
    }

    public static void writeUUID(ByteArrayDataOutput out, UUID uuid) {
        out.writeLong(uuid.getMostSignificantBits());
        out.writeLong(uuid.getLeastSignificantBits());
    }

    /** A present flag (boolean), then the string (UTF) when present. */
    public static String readNullableString(ByteArrayDataInput in) {
        return in.readBoolean() ? in.readUTF() : null;
    }

    public static void writeNullableString(ByteArrayDataOutput out, String s) {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }
}
