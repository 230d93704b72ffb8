/** Stand-in for the Plasmo Voice client's OpenAL output device interface: only what TelvaNor implements. */
package su.plo.voice.api.client.audio.device;

import java.util.concurrent.CompletableFuture;

import su.plo.voice.api.client.audio.device.source.AlSource;
import su.plo.voice.api.client.audio.device.source.DeviceSourceParams;

public interface AlContextOutputDevice extends AlContextAudioDevice {
    AlSource createSource(boolean stereo, DeviceSourceParams params) throws DeviceException;

    CompletableFuture<Void> closeSourcesAsync();
}
