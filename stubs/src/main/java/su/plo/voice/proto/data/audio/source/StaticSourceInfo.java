/** Stand-in for the Plasmo Voice protocol's static (fixed-position) source info. */
package su.plo.voice.proto.data.audio.source;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;

import java.util.UUID;

import su.plo.slib.api.position.Pos3d;
import su.plo.voice.proto.data.audio.codec.CodecInfo;

public final class StaticSourceInfo extends SourceInfo {
    private Pos3d position;
    private Pos3d lookAngle;

    StaticSourceInfo() {
    }

    public StaticSourceInfo(String addonId, UUID id, UUID lineId, String name, byte state,
            CodecInfo decoderInfo, boolean stereo, boolean iconVisible, int angle,
            Pos3d position, Pos3d lookAngle) {
        super(addonId, id, lineId, name, state, decoderInfo, stereo, iconVisible, angle);
        this.position = position;
        this.lookAngle = lookAngle;
    }

    public Pos3d getPosition() {
        return position;
    }

    @Override
    protected Type getType() {
        return Type.STATIC;
    }

    /** Position, then look angle, each as three doubles. */
    @Override
    protected void writeFields(ByteArrayDataOutput out) {
        writePos(out, position);
        writePos(out, lookAngle);
    }

    @Override
    protected void readFields(ByteArrayDataInput in) {
        position = readPos(in);
        lookAngle = readPos(in);
    }
}
