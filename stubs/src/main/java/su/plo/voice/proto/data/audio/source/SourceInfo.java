/** Stand-in for the Plasmo Voice protocol's source info: base fields, type and wire format. */
package su.plo.voice.proto.data.audio.source;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;

import java.util.UUID;

import su.plo.slib.api.position.Pos3d;
import su.plo.voice.proto.data.audio.codec.CodecInfo;
import su.plo.voice.proto.packets.PacketUtil;

public abstract class SourceInfo {
    private String addonId = "";
    private UUID id = new UUID(0L, 0L);
    private UUID lineId = new UUID(0L, 0L);
    private String name;
    private byte state;
    private CodecInfo decoderInfo;
    private boolean stereo;
    private boolean iconVisible;
    private int angle;

    /** Empty info for {@link #deserialize} to fill. */
    protected SourceInfo() {
    }

    protected SourceInfo(String addonId, UUID id, UUID lineId, String name, byte state,
            CodecInfo decoderInfo, boolean stereo, boolean iconVisible, int angle) {
        this.addonId = addonId;
        this.id = id;
        this.lineId = lineId;
        this.name = name;
        this.state = state;
        this.decoderInfo = decoderInfo;
        this.stereo = stereo;
        this.iconVisible = iconVisible;
        this.angle = angle;
    }

    /** Reads what {@link #serialize} writes: the type name, then that type's fields. */
    public static SourceInfo of(ByteArrayDataInput in) {
        SourceInfo info = switch (Type.valueOf(in.readUTF())) {
            case STATIC -> new StaticSourceInfo();
            case ENTITY -> new EntitySourceInfo();
            case PLAYER -> new PlayerSourceInfo();
            case DIRECT -> new DirectSourceInfo();
        };
        info.deserialize(in);
        return info;
    }

    public UUID getId() {
        return id;
    }

    public UUID getLineId() {
        return lineId;
    }

    /**
     * Type name (UTF); addonId (UTF), id (UUID), name (nullable string), state (byte), codec
     * (boolean present, then the codec), stereo (boolean), lineId (UUID), iconVisible (boolean),
     * angle (int); then the subtype's own fields.
     */
    public void serialize(ByteArrayDataOutput out) {
        out.writeUTF(getType().name());
        out.writeUTF(addonId);
        PacketUtil.writeUUID(out, id);
        PacketUtil.writeNullableString(out, name);
        out.writeByte(state);
        out.writeBoolean(decoderInfo != null);
        if (decoderInfo != null) {
            decoderInfo.serialize(out);
        }
        out.writeBoolean(stereo);
        PacketUtil.writeUUID(out, lineId);
        out.writeBoolean(iconVisible);
        out.writeInt(angle);
        writeFields(out);
    }

    /** Reads what {@link #serialize} writes after the type name. */
    protected void deserialize(ByteArrayDataInput in) {
        addonId = in.readUTF();
        id = PacketUtil.readUUID(in);
        name = PacketUtil.readNullableString(in);
        state = in.readByte();
        decoderInfo = null;
        if (in.readBoolean()) {
            decoderInfo = new CodecInfo();
            decoderInfo.deserialize(in);
        }
        stereo = in.readBoolean();
        lineId = PacketUtil.readUUID(in);
        iconVisible = in.readBoolean();
        angle = in.readInt();
        readFields(in);
    }

    protected abstract Type getType();

    protected abstract void writeFields(ByteArrayDataOutput out);

    protected abstract void readFields(ByteArrayDataInput in);

    static void writePos(ByteArrayDataOutput out, Pos3d pos) {
        out.writeDouble(pos.getX());
        out.writeDouble(pos.getY());
        out.writeDouble(pos.getZ());
    }

    static Pos3d readPos(ByteArrayDataInput in) {
        return new Pos3d(in.readDouble(), in.readDouble(), in.readDouble());
    }

    /** The kinds of source; sent by name. */
    public enum Type {
        STATIC,
        ENTITY,
        PLAYER,
        DIRECT
    }
}
