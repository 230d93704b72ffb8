/*
 * Carries one whole raw message on the telvanor:main channel, with its version and type bytes
 * included, and leaves all byte handling to RawPluginPayloadCodec.
 */
package dev.telvanor.mod.client.net;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** Wraps a raw plugin-channel byte buffer so Fabric's typed network registry can ship it. */
@Environment(EnvType.CLIENT)
public record RosePayload(byte[] data) implements class_8710 {

    /**
     * The same id is registered for both directions and returned by method_56479, so client and
     * server messages share one channel.
     */
    public static final class_8710.class_9154<RosePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("telvanor", "main"));

    public static final class_9139<class_2540, RosePayload> CODEC =
            class_9139.method_56438(
                    (value, buf) -> RawPluginPayloadCodec.writeRaw(buf, value.data),
                    buf -> new RosePayload(RawPluginPayloadCodec.readRaw(buf)));

    /**
     * Must run before anything is sent or received on ID; RoseNet.init calls it before it
     * registers its receiver.
     */
    public static void register() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
