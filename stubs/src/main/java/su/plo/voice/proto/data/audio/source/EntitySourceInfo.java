/** Stand-in for the Plasmo Voice protocol's entity-attached source info. */
package su.plo.voice.proto.data.audio.source;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;

import java.util.UUID;

import su.plo.voice.proto.data.audio.codec.CodecInfo;

public final class EntitySourceInfo extends SourceInfo {
    private int entityId;

    EntitySourceInfo() {
    }

    public EntitySourceInfo(String addonId, UUID id, UUID lineId, String name, byte state,
            CodecInfo decoderInfo, boolean stereo, boolean iconVisible, int angle, int entityId) {
        super(addonId, id, lineId, name, state, decoderInfo, stereo, iconVisible, angle);
        this.entityId = entityId;
    }

    public int getEntityId() {
        return entityId;
    }

    @Override
    protected Type getType() {
        return Type.ENTITY;
    }

    /** The entity id (int). */
    @Override
    protected void writeFields(ByteArrayDataOutput out) {
        out.writeInt(entityId);
    }

    @Override
    protected void readFields(ByteArrayDataInput in) {
        entityId = in.readInt();
    }
}
