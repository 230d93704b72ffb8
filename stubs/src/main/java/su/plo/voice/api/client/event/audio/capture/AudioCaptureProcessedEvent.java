/** Stand-in for the Plasmo Voice client's event for a processed microphone frame. */
package su.plo.voice.api.client.event.audio.capture;

import su.plo.voice.api.event.Event;

public final class AudioCaptureProcessedEvent implements Event {
    private final ProcessedSamples processed;

    public AudioCaptureProcessedEvent(ProcessedSamples processed) {
        this.processed = processed;
    }

    public ProcessedSamples getProcessed() {
        return processed;
    }

    /** The frame's samples, as mono and as stereo. */
    public interface ProcessedSamples {
        short[] getMono();

        short[] getStereo();
    }
}
