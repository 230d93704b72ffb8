/** Stand-in for the Plasmo Voice client's loopback source interface: only what TelvaNor implements. */
package su.plo.voice.api.client.audio.source;

import java.util.Optional;

import su.plo.config.entry.DoubleConfigEntry;
import su.plo.voice.api.client.audio.device.DeviceException;
import su.plo.voice.api.client.audio.device.source.AlSource;

public interface LoopbackSource {
    void initialize(boolean hrtf) throws DeviceException;

    void close();

    boolean isClosed();

    void write(short[] samples);

    boolean isStereo();

    void setVolumeEntry(DoubleConfigEntry volumeEntry);

    Optional<AlSource> getSource();
}
