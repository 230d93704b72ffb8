/** Stand-in for the Plasmo Voice client's activation interface: only what TelvaNor implements. */
package su.plo.voice.api.client.audio.capture;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import su.plo.voice.api.audio.codec.AudioEncoder;
import su.plo.voice.api.client.config.hotkey.Hotkey;
import su.plo.voice.proto.data.audio.codec.CodecInfo;

public interface ClientActivation {
    UUID getId();

    String getName();

    String getTranslation();

    String getIcon();

    List<Integer> getDistances();

    int getDefaultDistance();

    int getMinDistance();

    int getMaxDistance();

    boolean isProximity();

    boolean isTransitive();

    Optional<CodecInfo> getEncoderInfo();

    Type getType();

    Hotkey getPttKey();

    Hotkey getToggleKey();

    Hotkey getDistanceIncreaseKey();

    Hotkey getDistanceDecreaseKey();

    Optional<AudioEncoder> getMonoEncoder();

    Optional<AudioEncoder> getStereoEncoder();

    void setDisabled(boolean disabled);

    boolean isDisabled();

    boolean isActive();

    long getLastActivation();

    int getDistance();

    Result process(short[] samples, Result previousResult);

    void reset();

    void cleanup();

    /** How an activation is triggered. */
    enum Type {
        VOICE
    }

    /** Outcome of processing one frame. */
    enum Result {
        NOT_ACTIVATED,
        ACTIVATED,
        END
    }
}
