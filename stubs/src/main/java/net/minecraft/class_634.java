package net.minecraft;

import dev.telvanor.host.GameServer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Stand-in for Minecraft's client play connection (intermediary class_634): a connection to the
 * game server stand-in and the player list. Server messages go to Fabric's receivers on the
 * thread that delivers them.
 */
public class class_634 {
    private final GameServer.Connection connection;
    private final Map<UUID, class_640> playerList = new ConcurrentHashMap<>();

    public class_634(GameServer server, UUID player, String name) {
        this.connection = server.connect(player, name, ClientPlayNetworking::deliver);
    }

    public class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    public void addListEntry(UUID uuid, String name) {
        playerList.put(uuid, new class_640(uuid, name));
    }

    public void removeListEntry(UUID uuid) {
        playerList.remove(uuid);
    }

    /** Hands an encoded client-to-server message to the server. */
    public void send(String channel, byte[] data) {
        connection.fromClient(channel, data);
    }

    public void close() {
        connection.close();
    }
}
