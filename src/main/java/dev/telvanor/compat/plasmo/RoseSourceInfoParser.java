/*
 * Decodes a serialized voice source description into one of four SourceInfo subclasses. parse
 * reads a type name first and dispatches on it. The static, entity and player readers pull the
 * shared header through readBase and then read their own trailing fields, while the direct type
 * deserializes itself in full. Every read consumes the stream in sequence, so the field order here
 * must match the sender's byte layout exactly.
 */
package dev.telvanor.compat.plasmo;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.slib.api.position.Pos3d;
import su.plo.voice.proto.data.audio.codec.CodecInfo;
import su.plo.voice.proto.data.audio.source.DirectSourceInfo;
import su.plo.voice.proto.data.audio.source.EntitySourceInfo;
import su.plo.voice.proto.data.audio.source.PlayerSourceInfo;
import su.plo.voice.proto.data.audio.source.SourceInfo;
import su.plo.voice.proto.data.audio.source.StaticSourceInfo;
import su.plo.voice.proto.data.player.VoicePlayerInfo;
import su.plo.voice.proto.packets.PacketUtil;

@Environment(EnvType.CLIENT)
public final class RoseSourceInfoParser {
    private RoseSourceInfoParser() {
    }

    /**
     * A ByteArrayDataInput over a truncated array reports running out of input with
     * IllegalStateException rather than IOException.
     */
    public static SourceInfo parse(byte[] data) throws IOException {
        return parse(ByteStreams.newDataInput(data));
    }

    public static SourceInfo parse(ByteArrayDataInput input) throws IOException {
        // valueOf throws IllegalArgumentException for a name that is not a SourceInfo.Type
        // constant, so an unknown type fails before any more bytes are read.
        var type = SourceInfo.Type.valueOf(input.readUTF());
        return switch (type) {
            case STATIC -> readStatic(input);
            case ENTITY -> readEntity(input);
            case PLAYER -> readPlayer(input);
            case DIRECT -> readDirect(input);
        };
    }

    private static StaticSourceInfo readStatic(ByteArrayDataInput input) throws IOException {
        var base = readBase(input);
        // Two positions follow the header, each three doubles (24 bytes). Arguments are evaluated
        // left to right, so the first position read fills the first position parameter.
        return new StaticSourceInfo(
            base.addonId(),
            base.id(),
            base.lineId(),
            base.name(),
            base.state(),
            base.decoderInfo(),
            base.stereo(),
            base.iconVisible(),
            base.angle(),
            readPos3d(input),
            readPos3d(input)
        );
    }

    private static EntitySourceInfo readEntity(ByteArrayDataInput input) throws IOException {
        var base = readBase(input);
        // Entity sources end with a single int after the header.
        return new EntitySourceInfo(
            base.addonId(),
            base.id(),
            base.lineId(),
            base.name(),
            base.state(),
            base.decoderInfo(),
            base.stereo(),
            base.iconVisible(),
            base.angle(),
            input.readInt()
        );
    }

    private static PlayerSourceInfo readPlayer(ByteArrayDataInput input) throws IOException {
        var base = readBase(input);
        var playerInfo = new VoicePlayerInfo();
        // VoicePlayerInfo reads its own fields from the same input, continuing right after the
        // header.
        playerInfo.deserialize(input);
        return new PlayerSourceInfo(
            base.addonId(),
            base.id(),
            base.lineId(),
            base.name(),
            base.state(),
            base.decoderInfo(),
            base.stereo(),
            base.iconVisible(),
            base.angle(),
            playerInfo
        );
    }

    private static SourceInfo readDirect(ByteArrayDataInput input) throws IOException {
        var direct = new DirectSourceInfo();
        // readBase is not called here because DirectSourceInfo reads all of its fields, header
        // included, through its own deserialize.
        direct.deserialize(input);
        return direct;
    }

    private static BaseFields readBase(ByteArrayDataInput input) throws IOException {
        // Wire order is addonId, id, name, state, optional decoder, stereo, lineId, iconVisible,
        // angle. This differs from the constructor order, where lineId comes third.
        var addonId = input.readUTF();
        var id = PacketUtil.readUUID(input);
        var name = PacketUtil.readNullableString(input);
        var state = input.readByte();
        CodecInfo decoderInfo = null;
        // A boolean flag comes before the codec info. When the flag is false nothing more is read
        // and decoderInfo stays null.
        if (input.readBoolean()) {
            decoderInfo = new CodecInfo();
            decoderInfo.deserialize(input);
        }
        var stereo = input.readBoolean();
        var lineId = PacketUtil.readUUID(input);
        var iconVisible = input.readBoolean();
        var angle = input.readInt();
        return new BaseFields(addonId, id, lineId, name, state, decoderInfo, stereo, iconVisible, angle);
    }

    private static Pos3d readPos3d(ByteArrayDataInput input) {
        // Consumes three doubles in argument order.
        return new Pos3d(input.readDouble(), input.readDouble(), input.readDouble());
    }

    /**
     * Carries the header from readBase to the subclass constructors. Its component order follows
     * those constructors, not the wire.
     */
    @Environment(EnvType.CLIENT)
    private record BaseFields(
        String addonId,
        UUID id,
        UUID lineId,
        String name,
        byte state,
        CodecInfo decoderInfo,
        boolean stereo,
        boolean iconVisible,
        int angle
    ) {
    }
}
