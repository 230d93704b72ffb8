/** Stand-in for the Plasmo Voice protocol's direct (listener-relative) source info. */
package su.plo.voice.proto.data.audio.source;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;

import su.plo.slib.api.position.Pos3d;

public final class DirectSourceInfo extends SourceInfo {
    private Pos3d relativePosition;

    /** Empty info for {@link #deserialize} to fill. */
    public DirectSourceInfo() {
    }

    /** Position relative to the listener, or null when the sound is not placed. */
    public Pos3d getRelativePosition() {
        return relativePosition;
    }

    /** Reads everything after the type name: the base fields, then its own. */
    @Override
    public void deserialize(ByteArrayDataInput in) {
        super.deserialize(in);
    }

    @Override
    protected Type getType() {
        return Type.DIRECT;
    }

    /** A present flag (boolean), then the relative position as three doubles. */
    @Override
    protected void writeFields(ByteArrayDataOutput out) {
        out.writeBoolean(relativePosition != null);
        if (relativePosition != null) {
            writePos(out, relativePosition);
        }
    }

    @Override
    protected void readFields(ByteArrayDataInput in) {
        relativePosition = in.readBoolean() ? readPos(in) : null;
    }
}
