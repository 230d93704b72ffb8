package dev.telvanor.mod.client.net;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Wire protocol constants. Plugin-channel messages (PM_*) carry the EC handshake
 * and shared events (talking, mutes, mod presence); UDP_* are voice packet types.
 */
@Environment(EnvType.CLIENT)
public final class Proto {

    /**
     * Every plugin message starts with this byte; RoseNet drops messages carrying any other value.
     */
    public static final byte V1 = 0x01;

    // -- Plugin-channel messages (Minecraft custom payload) --
    public static final byte PM_HELLO          = 0x01; // C2S: client X25519 pub (X.509 DER)
    /**
     * Order: sessionId i64, udpPort i32, u16 key length, key, 12-byte nonce, u16 ciphertext
     * length, ciphertext, then an optional u16-length host string.
     */
    public static final byte PM_HELLO_ACK      = 0x02; // S2C: sessionId, udpPort, serverPub, wrap nonce, ciphertext
    public static final byte PM_MUTES_SNAPSHOT = 0x03; // S2C: globally muted players and expiry
    public static final byte PM_MUTE_UPDATE    = 0x04; // S2C: single mute update
    public static final byte PM_TALKING        = 0x05; // S2C: player talking state
    public static final byte PM_MOD_SNAPSHOT   = 0x06; // S2C: full list of modded players
    public static final byte PM_MOD_UPDATE     = 0x07; // S2C: single player join/leave mod state

    // -- UDP packet types --
    public static final byte UDP_REGISTER  = 0x10;
    public static final byte UDP_VOICE     = 0x11;
    public static final byte UDP_VOICE_FWD = 0x12;
    // -- Flags --
    public static final byte FLAG_TALKING  = 1;

    private Proto() {}
}
