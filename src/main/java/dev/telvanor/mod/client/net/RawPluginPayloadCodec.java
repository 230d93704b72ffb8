/*
 * Moves a plugin-channel payload as bare bytes, with no length prefix written before the array.
 */
package dev.telvanor.mod.client.net;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2540;
import net.minecraft.class_9139;

/** Wraps a raw plugin-channel byte payload. */
@Environment(EnvType.CLIENT)
public final class RawPluginPayloadCodec {

    private RawPluginPayloadCodec() {}

    public static void writeRaw(class_2540 buf, byte[] data) {
        buf.method_52983(data);
    }

    /**
     * Sizes the array from readableBytes, so the payload takes the rest of the buffer; an empty
     * buffer yields an empty array.
     */
    public static byte[] readRaw(class_2540 buf) {
        byte[] data = new byte[buf.readableBytes()];
        buf.method_52979(data);
        return data;
    }

    public static class_9139<class_2540, byte[]> codec() {
        return class_9139.method_56438(
                (bytes, buf) -> writeRaw(buf, bytes),
                buf -> readRaw(buf));
    }

}
