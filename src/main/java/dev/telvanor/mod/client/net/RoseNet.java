package dev.telvanor.mod.client.net;

import dev.telvanor.api.VoiceLifecycle;
import dev.telvanor.mod.client.audio.VoiceClient;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side handshake and state bookkeeping. Channel id is
 * {@code telvanor:main}; each message starts with a version byte and a type byte.
 */
@Environment(EnvType.CLIENT)
public final class RoseNet {

    private static final Logger LOGGER = LoggerFactory.getLogger("telvanor");

    // Voice context. Populated after a successful EC handshake.
    private static volatile long sessionId = 0;
    private static volatile int udpPort = 0;
    /**
     * The three context fields are written one at a time; isVoiceConnected needs all three set.
     */
    private static volatile byte[] roomKey32 = null;

    // Per-uuid runtime state.
    private static final Map<UUID, Boolean> talking           = new ConcurrentHashMap<>();
    private static final Map<UUID, Long>    globalMuteUntilMs = new ConcurrentHashMap<>();
    private static final Map<UUID, Boolean> playersWithMod    = new ConcurrentHashMap<>();

    /**
     * Replaced by every sendHello; the ACK handler derives its shared secret from whichever pair
     * is current when it arrives.
     */
    private static KeyPair clientKp;

    private RoseNet() {}

    public static void init() {
        RosePayload.register();

        // Incoming plugin messages are handled on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(RosePayload.ID,
                (payload, context) -> context.client().execute(() -> onPluginMessage(context.client(), payload.data())));

        // Each join starts a fresh handshake; disconnect clears session and per-player state.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> sendHello());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // No HELLO without a player and a connection to send it on.
            if (client.field_1724 == null || client.method_1562() == null) return;
            // Resend HELLO every 100 ticks until a voice session is established.
            if (!isVoiceConnected() && client.field_1687 != null
                    && client.field_1687.method_75260() % 100L == 0L) {
                // Fires only when method_75260() is a multiple of 100 and no session is up, e.g.
                // at 0, 100, 200.
                sendHello();
            }
        });
    }

    /** Triggers a fresh HELLO; used by manual commands. */
    public static void requestHandshake() {
        sendHello();
    }

    private static void reset() {
        // Zeroing the context makes isVoiceConnected false, so the tick loop resumes HELLO
        // retries.
        sessionId = 0;
        udpPort = 0;
        roomKey32 = null;
        talking.clear();
        globalMuteUntilMs.clear();
        playersWithMod.clear();
        VoiceClient.stop();
    }

    private static void sendHello() {
        clientKp = Crypto.x25519();
        byte[] pubX509 = clientKp.getPublic().getEncoded();
        // Version, type, u16 length, key: a 44-byte X.509 X25519 key gives 48 bytes.
        ByteBuf out = ByteBuf.allocate(1 + 1 + 2 + pubX509.length);
        out.putU8(Proto.V1);
        out.putU8(Proto.PM_HELLO);
        out.putI16(pubX509.length);
        out.putBytes(pubX509);
        // trim sends only the written bytes, not the whole backing array.
        ClientPlayNetworking.send(new RosePayload(trim(out)));
    }

    private static void onPluginMessage(class_310 client, byte[] msg) {
        // Needs at least the version and type bytes.
        if (msg.length < 2) return;

        ByteBuf buf = ByteBuf.wrap(msg);
        byte ver = buf.getU8();
        if (ver != Proto.V1) return;

        byte type = buf.getU8();

        if (type == Proto.PM_HELLO_ACK) {
            // Parse the ACK message.
            long sid = buf.getI64();
            int port = buf.getI32();

            // Masked so the length reads as unsigned 0..65535.
            int serverPubLen = buf.getI16() & 0xFFFF;
            // Zero or over 512 drops the message before anything is allocated.
            if (serverPubLen <= 0 || serverPubLen > 512) return;
            byte[] serverPubX509 = new byte[serverPubLen];
            buf.getBytes(serverPubX509);

            byte[] nonce = new byte[12];
            buf.getBytes(nonce);

            int ctLen = buf.getI16() & 0xFFFF;
            // Zero or over 1024 drops the message before anything is allocated.
            if (ctLen <= 0 || ctLen > 1024) return;
            byte[] ciphertext = new byte[ctLen];
            buf.getBytes(ciphertext);

            // Derive a wrap key via HKDF(sharedSecret, info=telvanor-handshake:uuid).
            UUID uuid = client.field_1724 == null
                    ? new UUID(0L, 0L)
                    : client.field_1724.method_5667();
            PublicKey serverPub = Crypto.x25519PublicFromX509(serverPubX509);
            byte[] shared = Crypto.ecdh(clientKp.getPrivate(), serverPub);
            byte[] info = ("telvanor-handshake:" + uuid).getBytes(StandardCharsets.UTF_8);
            // 32-byte wrap key with no salt; the server must use the same info string, including
            // the UUID's text form.
            byte[] wrapKey = Crypto.hkdfSha256(shared, null, info, 32);

            // AAD must match server-side wrap: sessionId(8 BE) ++ uuid(msb+lsb 16B).
            byte[] aad = new byte[8 + 16];
            ByteBuf aadBuf = ByteBuf.wrap(aad);
            aadBuf.putI64(sid);
            aadBuf.putUuid(uuid);

            byte[] room = Crypto.aesGcmDecrypt(wrapKey, nonce, aad, ciphertext);
            // A failed decryption or wrong key size returns before any session field changes.
            if (room == null || room.length != 32) return;

            // Session fields are committed only after the room key has been decrypted and checked.
            sessionId = sid;
            udpPort = port;
            roomKey32 = room;

            // Optional trailing field: 2-byte BE length + UTF-8 host string.
            String voiceHost = null;
            // The host is parsed from the raw array after the ciphertext; an ACK ending at the
            // ciphertext leaves voiceHost null.
            int posAfterCt = buf.position();
            // E.g. posAfterCt 100 and a 1-byte host need msg.length of at least 103.
            if (msg.length > posAfterCt + 2) {
                int hostLen = ((msg[posAfterCt] & 0xFF) << 8) | (msg[posAfterCt + 1] & 0xFF);
                if (hostLen > 0 && hostLen <= 255 && msg.length >= posAfterCt + 2 + hostLen) {
                    voiceHost = new String(msg, posAfterCt + 2, hostLen, StandardCharsets.UTF_8);
                }
            }

            // Passed even when null, so each ACK supplies its own host value before start.
            VoiceClient.setVoiceHostOverride(voiceHost);
            VoiceClient.start(port, sid, uuid, roomKey32);
            LOGGER.info("Voice handshake OK (UDP port {})", port);
            VoiceLifecycle.fireConnected();
        } else if (type == Proto.PM_MUTES_SNAPSHOT) {
            // Entries merge into the map; players absent from the snapshot keep any earlier entry.
            int count = buf.getI16() & 0xFFFF;
            for (int i = 0; i < count; i++) {
                UUID playerId = buf.getUuid();
                long until = buf.getI64();
                // Expiry in epoch milliseconds; negative means permanent, see isGloballyMuted.
                globalMuteUntilMs.put(playerId, until);
            }
        } else if (type == Proto.PM_MUTE_UPDATE) {
            UUID playerId = buf.getUuid();
            long until = buf.getI64();
            globalMuteUntilMs.put(playerId, until);
        } else if (type == Proto.PM_TALKING) {
            UUID playerId = buf.getUuid();
            boolean isTalking = buf.getU8() != 0;
            // Stored as false rather than removed; isTalking treats both the same.
            talking.put(playerId, isTalking);
        } else if (type == Proto.PM_MOD_SNAPSHOT) {
            // Unlike the mute snapshot, this one replaces the whole set.
            playersWithMod.clear();
            int count = buf.getI16() & 0xFFFF;
            for (int i = 0; i < count; i++) {
                playersWithMod.put(buf.getUuid(), true);
            }
            // Include self (local client also has mod)
            if (client.field_1724 != null) {
                playersWithMod.put(client.field_1724.method_5667(), true);
            }
        } else if (type == Proto.PM_MOD_UPDATE) {
            UUID playerId = buf.getUuid();
            boolean modded = buf.getU8() != 0;
            if (modded) {
                playersWithMod.put(playerId, true);
            } else {
                playersWithMod.remove(playerId);
            }
        }
    }

    // -- Public state accessors -----------------------------------------------------------

    public static boolean isTalking(UUID uuid) {
        return talking.getOrDefault(uuid, false);
    }

    public static boolean hasMod(UUID uuid) {
        class_310 mc = class_310.method_1551();
        // The local player always counts as modded, even before any snapshot arrives.
        if (mc.field_1724 != null && mc.field_1724.method_5667().equals(uuid)) {
            return true;
        }

        return playersWithMod.getOrDefault(uuid, false);
    }

    /** True iff the player is globally muted; a negative expiry means permanent. */
    public static boolean isGloballyMuted(UUID uuid) {
        Long until = globalMuteUntilMs.get(uuid);
        if (until == null) return false;
        // E.g. -1 never expires, while 0 is already in the past.
        if (until < 0) return true;
        return System.currentTimeMillis() < until;
    }

    /** True iff a voice session is currently established. */
    public static boolean isVoiceConnected() {
        // A HELLO_ACK sets all three only after decryption succeeds; reset clears them.
        return roomKey32 != null && sessionId != 0 && udpPort > 0;
    }

    /** Currently negotiated room key, or null when no voice session is open. */
    public static byte[] getRoomKey32() { return roomKey32; }

    /** Current voice session id, or 0 when no voice session is open. */
    public static long getSessionId() { return sessionId; }

    /** Currently negotiated UDP port, or 0 when no voice session is open. */
    public static int getUdpPort() { return udpPort; }

    /**
     * Re-establishes the voice pipeline if a voice session exists but the
     * pipeline is not currently running. No-op when voice is already running
     * or no voice session is established.
     */
    public static void restartVoiceIfNeeded() {
        if (!isVoiceConnected() || roomKey32 == null) return;
        if (VoiceClient.isRunning()) return;

        class_310 mc = class_310.method_1551();
        // The UUID comes from the current player, so there is no restart without one.
        if (mc.field_1724 == null) return;

        VoiceClient.start(udpPort, sessionId, mc.field_1724.method_5667(), roomKey32);
    }

    /** Copies the written part of a ByteBuf into a new array. */
    private static byte[] trim(ByteBuf buf) {
        byte[] arr = buf.array();
        int len = buf.position();
        // The backing array can be longer than what was written; only bytes before position are
        // copied.
        byte[] out = new byte[len];
        System.arraycopy(arr, 0, out, 0, len);
        return out;
    }
}
