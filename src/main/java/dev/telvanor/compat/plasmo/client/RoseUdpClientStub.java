/*
 * Provides a single UDP client instance that holds no state. connect, close and sendPacket do
 * nothing, and its status always reads connected, not closed and not timed out, with no remote
 * address.
 */
package dev.telvanor.compat.plasmo.client;

import java.net.InetSocketAddress;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.voice.api.client.event.socket.UdpClientClosedEvent;
import su.plo.voice.api.client.socket.UdpClient;
import su.plo.voice.proto.packets.Packet;

@Environment(EnvType.CLIENT)
public final class RoseUdpClientStub implements UdpClient {
    /**
     * The private constructor makes this the only instance.
     */
    static final RoseUdpClientStub INSTANCE = new RoseUdpClientStub();

    private RoseUdpClientStub() {
    }

    @Override
    public void connect(String host, int port) {
    }

    @Override
    public void close(UdpClientClosedEvent.Reason reason) {
    }

    @Override
    public void sendPacket(Packet<?> packet) {
    }

    /**
     * Returns a new random UUID on every call, so successive calls give different secrets.
     */
    @Override
    public UUID getSecret() {
        return UUID.randomUUID();
    }

    @Override
    public Optional<InetSocketAddress> getRemoteAddress() {
        return Optional.empty();
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean isConnected() {
        // Reports connected even though connect never opened anything, so a manager holding this
        // client reports a connection.
        return true;
    }

    @Override
    public boolean isTimedOut() {
        return false;
    }
}
