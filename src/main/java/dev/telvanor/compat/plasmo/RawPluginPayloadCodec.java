/*
 * Builds codecs for payloads held as plain byte arrays: the encoder hands the payload's rawBytes
 * to the buffer, and the decoder copies all remaining readable bytes into a new array for the
 * factory. The encoder casts each payload to RawBytesPayload, so every type given to rawCodec
 * needs to implement it.
 */
package dev.telvanor.compat.plasmo;

import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

@Environment(EnvType.CLIENT)
final class RawPluginPayloadCodec {
    private RawPluginPayloadCodec() {
    }

    static void writeRaw(class_2540 buf, byte[] raw) {
        buf.method_52983(raw);
    }

    static byte[] readRaw(class_2540 buf) {
        byte[] out = new byte[buf.readableBytes()];
        buf.method_52979(out);
        return out;
    }

    static <T extends class_8710> class_9139<class_2540, T> rawCodec(
            class_8710.class_9154<T> type,
            Function<byte[], T> factory) {
        return class_9139.method_56438(
                (T payload, class_2540 buf) -> writeRaw(buf, ((RawBytesPayload) payload).rawBytes()),
                (class_2540 buf) -> factory.apply(readRaw(buf)));
    }

    @Environment(EnvType.CLIENT)
    interface RawBytesPayload {
        byte[] rawBytes();
    }
}
