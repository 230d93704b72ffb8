/*
 * Runs the server side in-process. connect hands each client a Connection, and a HELLO on it is
 * answered with a HELLO_ACK carrying the room key sealed under an X25519 and HKDF key, then mod
 * snapshot and update messages. A daemon thread reads the UDP socket. It records a session's
 * address once that session's REGISTER opens under the room key. It then forwards each VOICE from
 * that address to every other registered session as VOICE_FWD, unchanged after the header, and
 * broadcasts TALKING when the flag changes. Peer plays another player's session from its own
 * socket.
 */
package dev.telvanor.host;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for the game server: the server side of the telvanor:main channel and the UDP voice relay, in-process. */
public final class GameServer {
    private static final Logger LOG = LoggerFactory.getLogger("telvanor-server");
    private static final String CHANNEL = "telvanor:main";
    private static final byte V1 = 0x01;
    private static final byte PM_HELLO = 0x01;
    private static final byte PM_HELLO_ACK = 0x02;
    private static final byte PM_TALKING = 0x05;
    private static final byte PM_MOD_SNAPSHOT = 0x06;
    private static final byte PM_MOD_UPDATE = 0x07;
    private static final byte UDP_REGISTER = 0x10;
    private static final byte UDP_VOICE = 0x11;
    private static final byte UDP_VOICE_FWD = 0x12;
    private static final int TAG = 16;

    private final DatagramSocket udp;
    private final InetAddress bindAddress;
    private final String voiceHost;
    private final KeyPair serverKeys;
    private final byte[] roomKey = ServerCrypto.random(32);
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final List<Peer> peers = new CopyOnWriteArrayList<>();
    private final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    private final Map<UUID, AtomicInteger> registers = new ConcurrentHashMap<>();
    private final AtomicInteger hellos = new AtomicInteger();
    private volatile boolean answerHello = true;
    private volatile boolean running = true;

    /** One voice session: a connection's or a peer's. */
    private static final class Session {
        final long id;
        final UUID uuid;
        volatile InetSocketAddress address;
        volatile boolean modded;
        boolean talking;

        Session(long id, UUID uuid) {
            this.id = id;
            this.uuid = uuid;
        }
    }

    private GameServer(InetAddress bindAddress, int port, String voiceHost) throws IOException {
        this.bindAddress = bindAddress;
        this.voiceHost = voiceHost;
        try {
            this.serverKeys = ServerCrypto.x25519();
        } catch (GeneralSecurityException e) {
            throw new IOException("X25519 unavailable", e);
        }
        this.udp = new DatagramSocket(new InetSocketAddress(bindAddress, port));
        Thread relay = new Thread(this::relayLoop, "TelvaNor-Server-UDP");
        relay.setDaemon(true);
        relay.start();
    }

    /** Binds the UDP relay on system property telvanor.server.bind (default: the loopback address) and port telvanor.server.udpPort (default 0 = any). */
    public static GameServer start() throws IOException {
        String bind = System.getProperty("telvanor.server.bind", "").trim();
        InetAddress address = bind.isEmpty() ? InetAddress.getLoopbackAddress() : InetAddress.getByName(bind);
        int port = Integer.getInteger("telvanor.server.udpPort", 0);
        String host = System.getProperty("telvanor.server.voiceHost", bind.isEmpty() ? address.getHostAddress() : bind);
        GameServer server = new GameServer(address, port, host.trim());
        LOG.info("Game server stand-in: UDP relay on {}:{}, voice host '{}'", address.getHostAddress(),
                server.udpPort(), server.voiceHost);
        return server;
    }

    /** A client joins; the server calls toClient.accept(channel, bytes) for each S2C message (from any thread). */
    public Connection connect(UUID player, String name, BiConsumer<String, byte[]> toClient) {
        Connection c = new Connection(player, name, toClient);
        connections.add(c);
        LOG.info("{} ({}) joined the server", name, player);
        return c;
    }

    /** Sends any S2C message to every connected client. */
    public void send(String channel, byte[] data) {
        for (Connection c : connections) {
            c.deliver(channel, data);
        }
    }

    /** Opens a voice session for another player so a run or test can speak as that player over UDP. */
    public Peer openSession(UUID player, String name) throws IOException {
        Peer peer = new Peer(player, name);
        long deadline = System.currentTimeMillis() + 2000;
        try {
            peer.register();
            while (peer.session.address == null) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IOException("the relay did not take the REGISTER of " + name);
                }
                Thread.sleep(5);
            }
        } catch (IOException | InterruptedException e) {
            sessions.remove(peer.session.id);
            peer.socket.close();
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
                throw new IOException("interrupted", e);
            }
            throw (IOException) e;
        }
        peers.add(peer);
        send(CHANNEL, modUpdate(player, true));
        LOG.info("Voice session {} opened for {} ({})", peer.session.id, name, player);
        return peer;
    }

    public void setAnswerHello(boolean answer) {
        this.answerHello = answer;
    }

    public int helloCount() {
        return hellos.get();
    }

    public int registerCount(UUID player) {
        AtomicInteger n = registers.get(player);
        return n == null ? 0 : n.get();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public void stop() {
        running = false;
        udp.close();
        for (Peer p : peers) {
            p.socket.close();
        }
        for (Connection c : connections) {
            c.closed = true;
        }
        peers.clear();
        connections.clear();
        sessions.clear();
        LOG.info("Game server stand-in stopped");
    }

    private Session newSession(UUID uuid) {
        while (true) {
            long id = ServerCrypto.RANDOM.nextLong();
            Session s = new Session(id, uuid);
            if (id != 0 && sessions.putIfAbsent(id, s) == null) {
                return s;
            }
        }
    }

    private InetSocketAddress relayAddress() {
        InetAddress a = bindAddress.isAnyLocalAddress() ? InetAddress.getLoopbackAddress() : bindAddress;
        return new InetSocketAddress(a, udpPort());
    }

    // -- plugin messages --

    private void onHello(Connection c, byte[] msg) {
        hellos.incrementAndGet();
        byte[] ack;
        try {
            ByteBuffer in = ByteBuffer.wrap(msg, 2, msg.length - 2);
            byte[] clientPub = new byte[in.getShort() & 0xFFFF];
            in.get(clientPub);
            if (!answerHello) {
                LOG.info("HELLO from {} not answered", c.name);
                return;
            }
            ack = helloAck(c.session.id, c.uuid, clientPub);
        } catch (BufferUnderflowException | GeneralSecurityException e) {
            LOG.warn("Bad HELLO from {}: {}", c.name, e.toString());
            return;
        }
        c.deliver(CHANNEL, ack);
        c.session.modded = true;
        c.deliver(CHANNEL, modSnapshot());
        for (Connection other : connections) {
            if (other != c) {
                other.deliver(CHANNEL, modUpdate(c.uuid, true));
            }
        }
        LOG.info("HELLO_ACK sent to {} (session {})", c.name, c.session.id);
    }

    private byte[] helloAck(long sid, UUID uuid, byte[] clientPub) throws GeneralSecurityException {
        byte[] shared = ServerCrypto.ecdh(serverKeys.getPrivate(), ServerCrypto.x25519Public(clientPub));
        byte[] info = ("telvanor-handshake:" + uuid).getBytes(StandardCharsets.UTF_8);
        byte[] wrapKey = ServerCrypto.hkdf(shared, null, info, 32);
        byte[] aad = ByteBuffer.allocate(24).putLong(sid)
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
        byte[] nonce = ServerCrypto.random(12);
        byte[] ct = ServerCrypto.seal(wrapKey, nonce, aad, roomKey);
        byte[] pub = serverKeys.getPublic().getEncoded();
        byte[] host = voiceHost.getBytes(StandardCharsets.UTF_8);
        int hostField = host.length == 0 ? 0 : 2 + host.length;
        ByteBuffer out = ByteBuffer.allocate(2 + 8 + 4 + 2 + pub.length + 12 + 2 + ct.length + hostField);
        out.put(V1).put(PM_HELLO_ACK).putLong(sid).putInt(udpPort());
        out.putShort((short) pub.length).put(pub).put(nonce).putShort((short) ct.length).put(ct);
        if (hostField > 0) {
            out.putShort((short) host.length).put(host);
        }
        return out.array();
    }

    private byte[] modSnapshot() {
        Set<UUID> modded = new LinkedHashSet<>();
        for (Session s : sessions.values()) {
            if (s.modded) {
                modded.add(s.uuid);
            }
        }
        ByteBuffer out = ByteBuffer.allocate(4 + 16 * modded.size()).put(V1).put(PM_MOD_SNAPSHOT);
        out.putShort((short) modded.size());
        for (UUID u : modded) {
            out.putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits());
        }
        return out.array();
    }

    private static byte[] modUpdate(UUID uuid, boolean on) {
        return flagMessage(PM_MOD_UPDATE, uuid, on);
    }

    private static byte[] flagMessage(byte type, UUID uuid, boolean on) {
        return ByteBuffer.allocate(19).put(V1).put(type).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).put((byte) (on ? 1 : 0)).array();
    }

    // -- UDP relay --

    private void relayLoop() {
        byte[] buf = new byte[65535];
        while (running && !udp.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
                onDatagram(ByteBuffer.wrap(p.getData(), p.getOffset(), p.getLength()),
                        (InetSocketAddress) p.getSocketAddress());
            } catch (IOException | RuntimeException e) {
                if (running && !udp.isClosed()) {
                    LOG.debug("Relay: dropped a datagram: {}", e.toString());
                }
            }
        }
    }

    private void onDatagram(ByteBuffer in, InetSocketAddress from) throws IOException {
        byte type = in.get();
        if (type == UDP_REGISTER && in.remaining() >= 8 + 16 + 12 + TAG) {
            byte[] aad = new byte[24];
            in.get(aad);
            ByteBuffer head = ByteBuffer.wrap(aad);
            long sid = head.getLong();
            UUID uuid = new UUID(head.getLong(), head.getLong());
            byte[] nonce = new byte[12];
            in.get(nonce);
            byte[] ct = new byte[in.remaining()];
            in.get(ct);
            Session s = sessions.get(sid);
            if (s == null || !s.uuid.equals(uuid) || ServerCrypto.open(roomKey, nonce, aad, ct) == null) {
                return;
            }
            if (!from.equals(s.address)) {
                LOG.info("Session {} of {} registered from {}", sid, uuid, from);
            }
            s.address = from;
            registers.computeIfAbsent(uuid, k -> new AtomicInteger()).incrementAndGet();
        } else if (type == UDP_VOICE && in.remaining() >= 8 + 4 + 1 + 12 + TAG) {
            Session s = sessions.get(in.getLong());
            if (s == null || !from.equals(s.address)) {
                return;
            }
            int seq = in.getInt();
            byte flags = in.get();
            byte[] rest = new byte[in.remaining()];
            in.get(rest);
            boolean talking = (flags & 1) != 0;
            boolean changed;
            synchronized (s) {
                changed = talking != s.talking;
                s.talking = talking;
            }
            if (changed) {
                send(CHANNEL, flagMessage(PM_TALKING, s.uuid, talking));
            }
            byte[] fwd = ByteBuffer.allocate(1 + 16 + 4 + 1 + rest.length).put(UDP_VOICE_FWD)
                    .putLong(s.uuid.getMostSignificantBits()).putLong(s.uuid.getLeastSignificantBits())
                    .putInt(seq).put(flags).put(rest).array();
            for (Session other : sessions.values()) {
                InetSocketAddress to = other.address;
                if (other != s && to != null) {
                    udp.send(new DatagramPacket(fwd, fwd.length, to));
                }
            }
        }
    }

    /** A connected client: plugin messages both ways. */
    public final class Connection {
        private final UUID uuid;
        private final String name;
        private final BiConsumer<String, byte[]> toClient;
        private final Session session;
        private volatile boolean closed;

        private Connection(UUID uuid, String name, BiConsumer<String, byte[]> toClient) {
            this.uuid = uuid;
            this.name = name;
            this.toClient = toClient;
            this.session = newSession(uuid);
        }

        /** A C2S plugin message from this client. */
        public void fromClient(String channel, byte[] data) {
            if (closed || !CHANNEL.equals(channel) || data == null || data.length < 2 || data[0] != V1) {
                return;
            }
            if (data[1] == PM_HELLO) {
                onHello(this, data);
            }
        }

        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            connections.remove(this);
            sessions.remove(session.id);
            if (session.modded) {
                send(CHANNEL, modUpdate(uuid, false));
            }
            LOG.info("{} left the server", name);
        }

        private void deliver(String channel, byte[] data) {
            if (closed) {
                return;
            }
            try {
                toClient.accept(channel, data.clone());
            } catch (RuntimeException e) {
                LOG.warn("Delivering {} to {} failed: {}", channel, name, e.toString());
            }
        }
    }

    /** Another player's voice session over UDP, for runs and tests. */
    public final class Peer {
        private final Session session;
        private final String name;
        private final DatagramSocket socket;
        private final InetSocketAddress relay = relayAddress();
        private volatile boolean closed;

        private Peer(UUID uuid, String name) throws IOException {
            this.name = name;
            this.socket = new DatagramSocket(new InetSocketAddress(bindAddress, 0));
            this.session = newSession(uuid);
            this.session.modded = true;
        }

        public UUID uuid() {
            return session.uuid;
        }

        public long sessionId() {
            return session.id;
        }

        /** Sends a REGISTER like the client does (AAD = session id ++ uuid); can be repeated. */
        public void register() throws IOException {
            byte[] aad = ByteBuffer.allocate(24).putLong(session.id)
                    .putLong(session.uuid.getMostSignificantBits())
                    .putLong(session.uuid.getLeastSignificantBits()).array();
            byte[] nonce = ServerCrypto.random(12);
            byte[] ct = seal(nonce, aad, new byte[] {1, 2, 3, 4});
            byte[] out = ByteBuffer.allocate(1 + 24 + 12 + ct.length).put(UDP_REGISTER).put(aad).put(nonce).put(ct).array();
            socket.send(new DatagramPacket(out, out.length, relay));
        }

        /** Encrypts with the room key (no AAD) and sends UDP VOICE from this peer's own socket. */
        public void sendVoice(int seq, byte flags, byte[] opus) {
            byte[] nonce = ServerCrypto.random(12);
            byte[] ct = seal(nonce, null, opus);
            byte[] out = ByteBuffer.allocate(1 + 8 + 4 + 1 + 12 + ct.length).put(UDP_VOICE)
                    .putLong(session.id).putInt(seq).put(flags).put(nonce).put(ct).array();
            try {
                socket.send(new DatagramPacket(out, out.length, relay));
            } catch (IOException e) {
                LOG.warn("Peer {} could not send: {}", name, e.toString());
            }
        }

        /** The next VOICE_FWD for this peer, decrypted; null on timeout. */
        public VoiceFrame receive(long timeoutMs) {
            long deadline = System.nanoTime() + timeoutMs * 1_000_000L;
            byte[] buf = new byte[65535];
            do {
                long left = Math.max(1, (deadline - System.nanoTime()) / 1_000_000L);
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.setSoTimeout((int) Math.min(Integer.MAX_VALUE, left));
                    socket.receive(p);
                } catch (SocketTimeoutException e) {
                    return null;
                } catch (IOException e) {
                    return null;
                }
                VoiceFrame frame = parseForward(p);
                if (frame != null) {
                    return frame;
                }
            } while (System.nanoTime() < deadline);
            return null;
        }

        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            peers.remove(this);
            sessions.remove(session.id);
            socket.close();
            send(CHANNEL, modUpdate(session.uuid, false));
            LOG.info("Voice session {} of {} closed", session.id, name);
        }

        private VoiceFrame parseForward(DatagramPacket p) {
            if (!relay.equals(p.getSocketAddress()) || p.getLength() < 1 + 16 + 4 + 1 + 12 + TAG) {
                return null;
            }
            ByteBuffer in = ByteBuffer.wrap(p.getData(), p.getOffset(), p.getLength());
            if (in.get() != UDP_VOICE_FWD) {
                return null;
            }
            UUID from = new UUID(in.getLong(), in.getLong());
            int seq = in.getInt();
            byte flags = in.get();
            byte[] nonce = new byte[12];
            in.get(nonce);
            byte[] ct = new byte[in.remaining()];
            in.get(ct);
            byte[] opus = ServerCrypto.open(roomKey, nonce, null, ct);
            return opus == null ? null : new VoiceFrame(from, seq, flags, opus);
        }

        private byte[] seal(byte[] nonce, byte[] aad, byte[] plain) {
            try {
                return ServerCrypto.seal(roomKey, nonce, aad, plain);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A decrypted VOICE_FWD as a peer received it. */
    public record VoiceFrame(UUID from, int seq, byte flags, byte[] opus) {
        @Override
        public String toString() {
            return "VoiceFrame[from=" + from + ", seq=" + seq + ", flags=" + flags + ", opus=" + opus.length + " bytes]";
        }
    }
}
