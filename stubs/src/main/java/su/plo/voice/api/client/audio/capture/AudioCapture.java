/** Stand-in for the Plasmo Voice client's audio capture interface: only what TelvaNor implements. */
package su.plo.voice.api.client.audio.capture;

import java.util.Optional;

import su.plo.voice.api.audio.codec.AudioEncoder;
import su.plo.voice.api.client.audio.device.InputDevice;
import su.plo.voice.api.client.connection.ServerInfo;
import su.plo.voice.api.encryption.Encryption;

public interface AudioCapture {
    Optional<AudioEncoder> getDefaultMonoEncoder();

    Optional<AudioEncoder> getDefaultStereoEncoder();

    Optional<Encryption> getEncryption();

    Optional<InputDevice> getDevice();

    void initialize(ServerInfo serverInfo);

    void start();

    void stop();

    boolean isActive();

    boolean isServerMuted();
}
