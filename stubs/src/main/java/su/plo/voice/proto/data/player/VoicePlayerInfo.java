/** Stand-in for the Plasmo Voice protocol's player info: id, nick and three mute flags. */
package su.plo.voice.proto.data.player;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;

import java.util.UUID;

import su.plo.voice.proto.packets.PacketUtil;

public final class VoicePlayerInfo {
    private UUID playerId;
    private String playerNick;
    private boolean muted;
    private boolean voiceDisabled;
    private boolean microphoneMuted;

    /** Empty info for {@link #deserialize} to fill. */
    public VoicePlayerInfo() {
    }

    public VoicePlayerInfo(UUID playerId, String playerNick, boolean muted, boolean voiceDisabled,
            boolean microphoneMuted) {
        this.playerId = playerId;
        this.playerNick = playerNick;
        this.muted = muted;
        this.voiceDisabled = voiceDisabled;
        this.microphoneMuted = microphoneMuted;
    }

    public UUID getPlayerId() {
        return playerId;
    }

    public String getPlayerNick() {
        return playerNick;
    }

    /** Player id (UUID), nick (UTF), then muted, voiceDisabled and microphoneMuted (booleans). */
    public void serialize(ByteArrayDataOutput out) {
        PacketUtil.writeUUID(out, playerId);
        out.writeUTF(playerNick);
        out.writeBoolean(muted);
        out.writeBoolean(voiceDisabled);
        out.writeBoolean(microphoneMuted);
    }

    public void deserialize(ByteArrayDataInput in) {
        playerId = PacketUtil.readUUID(in);
        playerNick = in.readUTF();
        muted = in.readBoolean();
        voiceDisabled = in.readBoolean();
        microphoneMuted = in.readBoolean();
    }
}
