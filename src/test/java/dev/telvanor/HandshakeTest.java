/*
 * Tests the voice handshake, the server's state messages and the public queries, in a fixed order
 * on one host booted once for all four tests. boot registers a connection counter, points the
 * server address where no relay listens, and waits for a voice session. msg frames a message as a
 * leading byte 1, then the type byte, then the bytes written to the body. The tests run in this
 * order: the first handshake and an unrequested ACK, then mute, mod and talking updates, then the
 * public queries, then disconnect and HELLO retries. Each later test relies on the session or
 * counter state left by the earlier ones.
 */
package dev.telvanor;

import static dev.telvanor.TestHost.client;
import static dev.telvanor.TestHost.server;
import static dev.telvanor.TestHost.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvanor.api.VoiceLifecycle;
import dev.telvanor.host.GameServer;
import dev.telvanor.mod.client.audio.VoiceClient;
import dev.telvanor.mod.client.compat.VoiceCompatInfo;
import dev.telvanor.mod.client.input.LocalVoiceUiState;
import dev.telvanor.mod.client.input.MicMuteState;
import dev.telvanor.mod.client.net.RoseNet;

import java.nio.ByteBuffer;
import java.security.KeyPairGenerator;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 2, 3 and 19: the voice handshake, the server's state messages and the public queries. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HandshakeTest {
    /**
     * Counts onConnected callbacks across every test: the first test expects 1 after boot and 2
     * after a second handshake.
     */
    private static final AtomicInteger connected = new AtomicInteger();

    @BeforeAll
    static void boot() throws Exception {
        // The callback is registered before boot, so the first connection is counted.
        VoiceLifecycle.onConnected(connected::incrementAndGet);
        // A server entry where no relay listens: voice must go to the host the HELLO_ACK names.
        System.setProperty("telvanor.serverAddress", "127.0.0.2");
        TestHost.boot();
        until("voice session", 5000, RoseNet::isVoiceConnected);
    }

    static byte[] msg(int type, ByteBuffer body) {
        // Only the bytes written so far are copied, not the body's whole capacity. For example, a
        // body allocated at 200 bytes with 150 bytes written gives a 152-byte message.
        ByteBuffer out = ByteBuffer.allocate(2 + body.position());
        out.put((byte) 1).put((byte) type).put(body.array(), 0, body.position());
        return out.array();
    }

    @Test
    @Order(1)
    void handshakeOpensSessionAndRejectsForgedAck() throws Exception {
        UUID self = client.field_1724.method_5667();
        assertEquals(1, connected.get());
        assertTrue(VoiceClient.isRunning());
        until("REGISTER at the server", 3000, () -> server.registerCount(self) > 0);
        long sid = RoseNet.getSessionId();
        byte[] key = RoseNet.getRoomKey32();

        // The ACK carries session id 99, port 4242, a fresh X25519 public key, 12 zero bytes, then
        // a length of 48 and 48 zero bytes. No HELLO asked for it.
        byte[] pub = KeyPairGenerator.getInstance("X25519").generateKeyPair().getPublic().getEncoded();
        ByteBuffer ack = ByteBuffer.allocate(200).putLong(99L).putInt(4242).putShort((short) pub.length).put(pub)
                .put(new byte[12]).putShort((short) 48).put(new byte[48]);
        server.send("telvanor:main", msg(2, ack));
        TestHost.tick(3);
        // The unrequested ACK must leave the session id, the room key and the connection count
        // unchanged. assertEquals on two arrays compares them by identity, so this checks that the
        // same key array is still held.
        assertEquals(sid, RoseNet.getSessionId());
        assertEquals(key, RoseNet.getRoomKey32());
        assertEquals(1, connected.get());

        int hellos = server.helloCount();
        // The HELLO count rises by exactly one right after the call, with no tick in between.
        RoseNet.requestHandshake();
        assertEquals(hellos + 1, server.helloCount());
        until("second ACK", 3000, () -> connected.get() == 2);
        // After the session restarts, exactly one thread named TelvaNor-TX may exist, so the
        // earlier sender has not been left running.
        until("one sender after the restart", 2000, () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("TelvaNor-TX")).count() == 1);
    }

    @Test
    @Order(2)
    void serverStateMessagesUpdateMutesTalkingAndModPresence() throws Exception {
        UUID self = client.field_1724.method_5667();
        UUID perm = UUID.randomUUID();
        UUID expired = UUID.randomUUID();
        UUID later = UUID.randomUUID();
        UUID stale = UUID.randomUUID();
        long now = System.currentTimeMillis();
        // Type 3 carries a count and then pairs of UUID and expiry, 50 of the 64 bytes here. The
        // asserts treat -1 as a permanent mute and an expiry one second in the past as no mute.
        server.send("telvanor:main", msg(3, ByteBuffer.allocate(64).putShort((short) 2)
                .putLong(perm.getMostSignificantBits()).putLong(perm.getLeastSignificantBits()).putLong(-1)
                .putLong(expired.getMostSignificantBits()).putLong(expired.getLeastSignificantBits()).putLong(now - 1000)));
        // Type 4 carries a single UUID and an expiry one minute ahead, which must count as muted.
        server.send("telvanor:main", msg(4, ByteBuffer.allocate(24)
                .putLong(later.getMostSignificantBits()).putLong(later.getLeastSignificantBits()).putLong(now + 60_000)));
        // Type 7 carries a UUID and the flag 1, which marks stale as having the mod.
        server.send("telvanor:main", msg(7, ByteBuffer.allocate(17)
                .putLong(stale.getMostSignificantBits()).putLong(stale.getLeastSignificantBits()).put((byte) 1)));
        TestHost.tick(2);
        assertTrue(RoseNet.isGloballyMuted(perm));
        assertFalse(RoseNet.isGloballyMuted(expired));
        assertTrue(RoseNet.isGloballyMuted(later));
        assertTrue(RoseNet.hasMod(stale));

        GameServer.Peer bob = server.openSession(UUID.randomUUID(), "Bob");
        until("mod update for Bob", 2000, () -> RoseNet.hasMod(bob.uuid()));
        // A voice frame with flag 1 and an empty payload marks Bob as talking, and flag 0 clears
        // it.
        bob.sendVoice(0, (byte) 1, new byte[0]);
        until("Bob talking", 2000, () -> RoseNet.isTalking(bob.uuid()));
        bob.sendVoice(1, (byte) 0, new byte[0]);
        until("Bob silent", 2000, () -> !RoseNet.isTalking(bob.uuid()));

        // Type 6 carries a count of 1 and Bob's UUID. The asserts show that it replaces the mod
        // set, dropping stale, while the local player still counts as having the mod.
        server.send("telvanor:main", msg(6, ByteBuffer.allocate(18).putShort((short) 1)
                .putLong(bob.uuid().getMostSignificantBits()).putLong(bob.uuid().getLeastSignificantBits())));
        TestHost.tick(2);
        assertFalse(RoseNet.hasMod(stale), "the snapshot replaces the set");
        assertTrue(RoseNet.hasMod(bob.uuid()));
        assertTrue(RoseNet.hasMod(self));
        // Closing Bob's session must remove him from the mod set.
        bob.close();
        until("Bob left", 2000, () -> !RoseNet.hasMod(bob.uuid()));
    }

    @Test
    @Order(3)
    void publicQueriesReportTheSession() {
        assertTrue(VoiceCompatInfo.isTelvaNorConnected());
        assertTrue(VoiceCompatInfo.isPlasmoApiReady());
        assertEquals(0, VoiceCompatInfo.loadedPlasmoAddonCount());
        assertFalse(VoiceCompatInfo.isSoundPadInstalled());
        assertNotEquals(0L, RoseNet.getSessionId());
        // The UDP port must be the relay's own port, even though the configured server address
        // points where no relay listens.
        assertEquals(server.udpPort(), RoseNet.getUdpPort());
        assertEquals(32, RoseNet.getRoomKey32().length);
        assertTrue(LocalVoiceUiState.isSelf(client, client.field_1724.method_5667()));
        assertFalse(LocalVoiceUiState.isVoiceActive(), "PTT is not held");
        // The mute is set back to off at the end, so later tests do not start muted.
        MicMuteState.setMuted(true);
        assertTrue(LocalVoiceUiState.isSelfMutedOrBlocked());
        MicMuteState.setMuted(false);
    }

    @Test
    @Order(4)
    void disconnectResetsAndHelloRetriesEveryHundredTicksUntilAnswered() {
        client.disconnect();
        assertFalse(RoseNet.isVoiceConnected());
        assertFalse(VoiceClient.isRunning());
        assertEquals(0L, RoseNet.getSessionId());
        assertFalse(RoseNet.isTalking(UUID.randomUUID()));

        // With HELLO left unanswered, join sends one HELLO at once. Nothing follows for 99 ticks,
        // and the next HELLO goes out on tick 100.
        server.setAnswerHello(false);
        int before = server.helloCount();
        client.join(server);
        assertEquals(before + 1, server.helloCount());
        TestHost.tick(99);
        assertEquals(before + 1, server.helloCount());
        TestHost.tick(1);
        assertEquals(before + 2, server.helloCount());
        assertFalse(RoseNet.isVoiceConnected());

        server.setAnswerHello(true);
        // The last retry went out on tick 100, so the next is due 100 ticks later, inside these
        // 101 ticks, and this time it is answered.
        TestHost.tick(101);
        until("voice session", 3000, RoseNet::isVoiceConnected);
        int answered = server.helloCount();
        // 200 ticks span two retry periods, so an unchanged count shows that retries stop once
        // connected.
        TestHost.tick(200);
        assertEquals(answered, server.helloCount(), "no HELLO once connected");
    }
}
