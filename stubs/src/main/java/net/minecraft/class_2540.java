package net.minecraft;

import java.util.Arrays;

/** Stand-in for Minecraft's packet byte buffer (intermediary class_2540): a growable byte array with read and write positions. */
public class class_2540 {
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    public class_2540() {
        this.data = new byte[64];
    }

    /** A buffer holding these bytes, ready to be read. */
    public class_2540(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    public class_2540 method_52983(byte[] src) {
        if (writerIndex + src.length > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + src.length));
        }
        System.arraycopy(src, 0, data, writerIndex, src.length);
        writerIndex += src.length;
        return this;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public class_2540 method_52979(byte[] dst) {
        if (dst.length > readableBytes()) {
            throw new IndexOutOfBoundsException("Reading " + dst.length + " bytes, " + readableBytes() + " readable");
        }
        System.arraycopy(data, readerIndex, dst, 0, dst.length);
        readerIndex += dst.length;
        return this;
    }

    /** The readable bytes (written and not yet read). */
    public byte[] toByteArray() {
        return Arrays.copyOfRange(data, readerIndex, writerIndex);
    }
}
