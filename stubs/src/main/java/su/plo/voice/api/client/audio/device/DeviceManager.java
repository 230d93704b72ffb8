/** Stand-in for the Plasmo Voice client's device manager interface: only what TelvaNor implements. */
package su.plo.voice.api.client.audio.device;

import java.util.Optional;

import javax.sound.sampled.AudioFormat;

public interface DeviceManager {
    Optional<AlContextOutputDevice> getOutputDevice();

    void setOutputDevice(AlContextOutputDevice device);

    Optional<InputDevice> getInputDevice();

    void setInputDevice(InputDevice device);

    InputDevice openInputDevice(AudioFormat format) throws DeviceException;

    AlContextOutputDevice openOutputDevice(AudioFormat format) throws DeviceException;
}
