/** Stand-in for the Plasmo Voice client's event for a closed OpenAL source. */
package su.plo.voice.api.client.event.audio.device.source;

import su.plo.voice.api.client.audio.device.source.AlSource;
import su.plo.voice.api.event.Event;

public final class AlSourceClosedEvent implements Event {
    private final AlSource source;

    public AlSourceClosedEvent(AlSource source) {
        this.source = source;
    }

    public AlSource getSource() {
        return source;
    }
}
