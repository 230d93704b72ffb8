/*
 * Declares the five server-to-client payload types used on the plasmo voice/v2 channels and
 * registers their codecs with Fabric's play S2C payload registry. Each channel has a string
 * constant, an ID constant wrapping it, and a record that carries the packet body as an opaque
 * byte array. Every record gets its codec through the shared RawPluginPayloadCodec helper, so no
 * packet fields are decoded here. register has to run before any of these payloads can be
 * received.
 */
package dev.telvanor.compat.plasmo;

import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

@Environment(EnvType.CLIENT)
public final class RosePlasmoPayload {
    /**
     * Channel identifiers, all in the "plasmo" namespace under the voice/v2 path. The ID constants
     * below wrap them, and the registry and the records refer to those IDs.
     */
    public static final class_2960 MAIN = class_2960.method_60655("plasmo", "voice/v2");
    public static final class_2960 SOURCE_AUDIO = class_2960.method_60655("plasmo", "voice/v2/source_audio");
    public static final class_2960 SOURCE_INFO = class_2960.method_60655("plasmo", "voice/v2/source_info");
    public static final class_2960 SOURCE_AUDIO_END = class_2960.method_60655("plasmo", "voice/v2/source_audio_end");
    public static final class_2960 SELF_AUDIO_INFO = class_2960.method_60655("plasmo", "voice/v2/self_audio_info");

    /**
     * Each ID's type parameter ties it to one record, so each register call below can only pair an
     * ID with that record's codec.
     */
    public static final class_8710.class_9154<MainChannel> MAIN_ID = new class_8710.class_9154<>(MAIN);
    public static final class_8710.class_9154<SourceAudio> SOURCE_AUDIO_ID = new class_8710.class_9154<>(SOURCE_AUDIO);
    public static final class_8710.class_9154<SourceInfo> SOURCE_INFO_ID = new class_8710.class_9154<>(SOURCE_INFO);
    public static final class_8710.class_9154<SourceAudioEnd> SOURCE_AUDIO_END_ID = new class_8710.class_9154<>(SOURCE_AUDIO_END);
    public static final class_8710.class_9154<SelfAudioInfo> SELF_AUDIO_INFO_ID = new class_8710.class_9154<>(SELF_AUDIO_INFO);

    /**
     * The class holds only constants, nested types and static helpers, so it is never
     * instantiated.
     */
    private RosePlasmoPayload() {
    }

    /**
     * Only the play-phase, server-to-client direction is registered here. It should be called
     * once, before connections start.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(MAIN_ID, MainChannel.CODEC);
        PayloadTypeRegistry.playS2C().register(SOURCE_AUDIO_ID, SourceAudio.CODEC);
        PayloadTypeRegistry.playS2C().register(SOURCE_INFO_ID, SourceInfo.CODEC);
        PayloadTypeRegistry.playS2C().register(SOURCE_AUDIO_END_ID, SourceAudioEnd.CODEC);
        PayloadTypeRegistry.playS2C().register(SELF_AUDIO_INFO_ID, SelfAudioInfo.CODEC);
    }

    @Environment(EnvType.CLIENT)
    public record MainChannel(byte[] data) implements class_8710, RawPluginPayloadCodec.RawBytesPayload {
        /**
         * MAIN_ID is declared in the outer class ahead of this field. The factory MainChannel::new
         * rebuilds the record from the byte array the codec reads.
         */
        public static final class_9139<class_2540, MainChannel> CODEC = rawCodec(MAIN_ID, MainChannel::new);

        @Override
        public byte[] rawBytes() {
            return data;
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return MAIN_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record SourceAudio(byte[] data) implements class_8710, RawPluginPayloadCodec.RawBytesPayload {
        public static final class_9139<class_2540, SourceAudio> CODEC = rawCodec(SOURCE_AUDIO_ID, SourceAudio::new);

        @Override
        public byte[] rawBytes() {
            return data;
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return SOURCE_AUDIO_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record SourceInfo(byte[] data) implements class_8710, RawPluginPayloadCodec.RawBytesPayload {
        public static final class_9139<class_2540, SourceInfo> CODEC = rawCodec(SOURCE_INFO_ID, SourceInfo::new);

        @Override
        public byte[] rawBytes() {
            return data;
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return SOURCE_INFO_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record SourceAudioEnd(byte[] data) implements class_8710, RawPluginPayloadCodec.RawBytesPayload {
        public static final class_9139<class_2540, SourceAudioEnd> CODEC = rawCodec(SOURCE_AUDIO_END_ID, SourceAudioEnd::new);

        @Override
        public byte[] rawBytes() {
            return data;
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return SOURCE_AUDIO_END_ID;
        }
    }

    @Environment(EnvType.CLIENT)
    public record SelfAudioInfo(byte[] data) implements class_8710, RawPluginPayloadCodec.RawBytesPayload {
        /**
         * Same shape as the other records; only the ID and factory differ.
         */
        public static final class_9139<class_2540, SelfAudioInfo> CODEC = rawCodec(SELF_AUDIO_INFO_ID, SelfAudioInfo::new);

        @Override
        public byte[] rawBytes() {
            return data;
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return SELF_AUDIO_INFO_ID;
        }
    }

    /**
     * Thin wrapper so each record's codec can be built with a short call. The bound admits only
     * payload types that expose rawBytes, and the factory turns decoded bytes back into a record.
     */
    private static <T extends class_8710 & RawPluginPayloadCodec.RawBytesPayload> class_9139<class_2540, T> rawCodec(
        class_8710.class_9154<T> id,
        Function<byte[], T> factory
    ) {
        return RawPluginPayloadCodec.rawCodec(id, factory);
    }
}
