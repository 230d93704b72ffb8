/*
 * Represents one remote player's voice as a client audio source. Construction takes the player's
 * AL source stub from the shared output device and builds a PlayerSourceInfo from constants, a
 * random UUID and the player's id and name. Incoming audio and end packets only toggle the
 * activated flag, and update never changes the info. closeAsync marks the source closed and
 * inactive and returns an already completed future, after which canHear is false.
 */
package dev.telvanor.compat.plasmo.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.voice.api.client.audio.device.source.AlSource;
import su.plo.voice.api.client.audio.source.ClientAudioSource;
import su.plo.voice.proto.data.audio.codec.CodecInfo;
import su.plo.voice.proto.data.audio.source.PlayerSourceInfo;
import su.plo.voice.proto.data.player.VoicePlayerInfo;
import su.plo.voice.proto.packets.tcp.clientbound.SourceAudioEndPacket;
import su.plo.voice.proto.packets.udp.clientbound.SourceAudioPacket;

@Environment(EnvType.CLIENT)
public final class RosePlayerClientAudioSource implements ClientAudioSource<PlayerSourceInfo> {
    private final UUID playerId;
    private final String playerName;
    private final RoseAlOutputDeviceStub outputDevice;
    private final RoseAlSourceStub alSource;
    private final PlayerSourceInfo sourceInfo;
    /**
     * Defaults to 5000 ms; here it is only stored and returned.
     */
    private long closeTimeoutMs = 5000L;
    private boolean closed;
    private boolean activated;

    public RosePlayerClientAudioSource(UUID playerId, String playerName, RoseAlOutputDeviceStub outputDevice) {
        this.playerId = playerId;
        this.playerName = playerName;
        this.outputDevice = outputDevice;
        this.alSource = outputDevice.sourceForPlayer(playerId);
        // Built once and never replaced, so getSourceInfo returns this same object for the
        // source's whole life.
        this.sourceInfo = new PlayerSourceInfo(
                "proximity",
                UUID.randomUUID(),
                playerId,
                "player",
                (byte) 0,
                new CodecInfo("opus", Map.of()),
                false,
                false,
                0,
                new VoicePlayerInfo(playerId, playerName, false, false, false)
        );
    }

    @Override
    public PlayerSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    @Override
    public long getCloseTimeoutMs() {
        return closeTimeoutMs;
    }

    @Override
    public void setCloseTimeoutMs(long closeTimeoutMs) {
        this.closeTimeoutMs = closeTimeoutMs;
    }

    @Override
    public AlSource getSource() {
        return alSource;
    }

    /**
     * Ignores the incoming info and keeps the one built at construction.
     */
    @Override
    public void update(PlayerSourceInfo sourceInfo) {
    }

    @Override
    public void process(SourceAudioPacket packet) {
        activated = true;
    }

    @Override
    public void process(SourceAudioEndPacket packet) {
        activated = false;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public boolean canHear() {
        return !closed;
    }

    /**
     * The AL source stub is left untouched; only this object's flags change.
     */
    @Override
    public CompletableFuture<Void> closeAsync() {
        closed = true;
        activated = false;
        return CompletableFuture.completedFuture(null);
    }

    public UUID playerId() {
        return playerId;
    }

    public RoseAlSourceStub alSource() {
        return alSource;
    }
}
