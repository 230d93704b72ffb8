/** Stand-in for the Plasmo Voice protocol's codec info: a codec name and its string parameters. */
package su.plo.voice.proto.data.audio.codec;

import com.google.common.io.ByteArrayDataInput;
import com.google.common.io.ByteArrayDataOutput;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CodecInfo {
    private String name;
    private Map<String, String> params;

    /** Empty info for {@link #deserialize} to fill. */
    public CodecInfo() {
        this("", Map.of());
    }

    public CodecInfo(String name, Map<String, String> params) {
        this.name = name;
        this.params = new LinkedHashMap<>(params);
    }

    /** Name (UTF), parameter count (int), then each key and value (UTF). */
    public void serialize(ByteArrayDataOutput out) {
        out.writeUTF(name);
        out.writeInt(params.size());
        params.forEach((key, value) -> {
            out.writeUTF(key);
            out.writeUTF(value);
        });
    }

    public void deserialize(ByteArrayDataInput in) {
        name = in.readUTF();
        int count = in.readInt();
        params = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            params.put(in.readUTF(), in.readUTF());
        }
    }
}
