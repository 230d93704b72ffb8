/** Stand-in for the Plasmo Voice client's event for samples written to an OpenAL source. */
package su.plo.voice.api.client.event.audio.device.source;

import su.plo.voice.api.client.audio.device.source.AlSource;
import su.plo.voice.api.event.Event;

public final class AlSourceWriteEvent implements Event {
    private final AlSource source;
    private final byte[] samples;

    public AlSourceWriteEvent(AlSource source, byte[] samples) {
        this.source = source;
        this.samples = samples;
    }

    public AlSource getSource() {
        return source;
    }

    /** 16-bit little-endian PCM. */
    public byte[] getSamples() {
        return samples;
    }
}
