/** Stand-in for the Plasmo Voice protocol's player source info. */
package su.plo.voice.proto.data.audio.source;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;

import java.util.UUID;

import su.plo.voice.proto.data.audio.codec.CodecInfo;
import su.plo.voice.proto.data.player.VoicePlayerInfo;

public final class PlayerSourceInfo extends SourceInfo {
    private VoicePlayerInfo playerInfo = new VoicePlayerInfo();

    PlayerSourceInfo() {
    }

    public PlayerSourceInfo(String addonId, UUID id, UUID lineId, String name, byte state,
            CodecInfo decoderInfo, boolean stereo, boolean iconVisible, int angle,
            VoicePlayerInfo playerInfo) {
        super(addonId, id, lineId, name, state, decoderInfo, stereo, iconVisible, angle);
        this.playerInfo = playerInfo;
    }

    public VoicePlayerInfo getPlayerInfo() {
        return playerInfo;
    }

    @Override
    protected Type getType() {
        return Type.PLAYER;
    }

    /** The player info, as {@link VoicePlayerInfo#serialize} writes it. */
    @Override
    protected void writeFields(ByteArrayDataOutput out) {
        playerInfo.serialize(out);
    }

    @Override
    protected void readFields(ByteArrayDataInput in) {
        playerInfo = new VoicePlayerInfo();
        playerInfo.deserialize(in);
    }
}
