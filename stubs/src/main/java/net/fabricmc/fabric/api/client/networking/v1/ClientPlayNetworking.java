package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Stand-in for Fabric's client play networking: payloads go out through their C2S codec and
 * bytes from the server come in through the S2C codec of their channel.
 */
public final class ClientPlayNetworking {
    private static final Map<String, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id().toString(), handler) == null;
    }

    @SuppressWarnings("unchecked")
    public static void send(class_8710 payload) {
        class_634 connection = class_310.method_1551() == null ? null : class_310.method_1551().method_1562();
        if (connection == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        String channel = payload.method_56479().id().toString();
        class_9139<? super class_2540, class_8710> codec =
                (class_9139<? super class_2540, class_8710>) PayloadTypeRegistry.playC2S().codec(channel);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + channel + " has no C2S codec");
        }
        class_2540 buf = new class_2540();
        codec.encode(buf, payload);
        connection.send(channel, buf.toByteArray());
    }

    /** Called by the connection for each message from the server, on the thread that delivered it. */
    @SuppressWarnings("unchecked")
    public static void deliver(String channel, byte[] data) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(channel);
        class_9139<? super class_2540, ?> codec = PayloadTypeRegistry.playS2C().codec(channel);
        if (handler == null || codec == null) {
            return;
        }
        class_8710 payload = (class_8710) codec.decode(new class_2540(data));
        // Fabric runs this handler on the client thread, while this stub runs it on the thread
        // that delivered the bytes.
        handler.receive(payload, class_310::method_1551);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * This context offers only client(), unlike Fabric's, which also gives the player and a
     * response sender.
     */
    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
