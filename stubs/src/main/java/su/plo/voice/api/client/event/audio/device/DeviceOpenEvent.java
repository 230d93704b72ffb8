/** Stand-in for the Plasmo Voice client's event for an audio device that was opened. */
package su.plo.voice.api.client.event.audio.device;

import su.plo.voice.api.client.audio.device.AudioDevice;
import su.plo.voice.api.event.Event;

public final class DeviceOpenEvent implements Event {
    private final AudioDevice device;

    public DeviceOpenEvent(AudioDevice device) {
        this.device = device;
    }

    public AudioDevice getDevice() {
        return device;
    }
}
