package dev.telvanor.mod.client.net;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Tiny big-endian helpers over {@link ByteBuffer} for the packet framing.
 * Fixed capacity, never grows past the buffer it was wrapped around.
 */
@Environment(EnvType.CLIENT)
final class ByteBuf {

    private final ByteBuffer buffer;

    private ByteBuf(ByteBuffer buffer) {
        // All multi-byte reads and writes are big-endian, matching the wire format.
        this.buffer = buffer.order(ByteOrder.BIG_ENDIAN);
    }

    /** A view over an existing array. */
    static ByteBuf wrap(byte[] data) {
        return new ByteBuf(ByteBuffer.wrap(data));
    }

    /** A writable buffer with a fixed [cap] capacity. */
    static ByteBuf allocate(int cap) {
        return new ByteBuf(ByteBuffer.allocate(cap));
    }

    // -- read --

    byte getU8() { return buffer.get(); }

    short getI16() { return buffer.getShort(); }

    int getI32() { return buffer.getInt(); }

    long getI64() { return buffer.getLong(); }

    void getBytes(byte[] out) { buffer.get(out); }

    /**
     * Reads 16 bytes, most significant half first, the same order putUuid writes.
     */
    UUID getUuid() {
        long msb = buffer.getLong();
        long lsb = buffer.getLong();
        return new UUID(msb, lsb);
    }

    // -- write --

    void putU8(int v) { buffer.put((byte) v); }

    /**
     * Keeps only the low 16 bits; readers mask with 0xFFFF to get 0..65535 back.
     */
    void putI16(int v) { buffer.putShort((short) v); }

    void putI32(int v) { buffer.putInt(v); }

    void putI64(long v) { buffer.putLong(v); }

    void putBytes(byte[] v) { buffer.put(v); }

    void putUuid(UUID u) {
        buffer.putLong(u.getMostSignificantBits());
        buffer.putLong(u.getLeastSignificantBits());
    }

    // -- misc --

    /** The backing array. Only valid bytes are those before [position]. */
    byte[] array() { return buffer.array(); }

    /**
     * Bytes written or read so far; trim uses it to cut the backing array to the written part.
     */
    int position() { return buffer.position(); }
}
