/*
 * Wraps one mono sample array as processed capture samples and returns that same array, without
 * copying it, for both the mono and the stereo views.
 */
package dev.telvanor.compat.plasmo.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.voice.api.client.event.audio.capture.AudioCaptureProcessedEvent;

@Environment(EnvType.CLIENT)
public final class RoseProcessedSamples implements AudioCaptureProcessedEvent.ProcessedSamples {
    private final short[] mono;

    RoseProcessedSamples(short[] mono) {
        this.mono = mono;
    }

    @Override
    public short[] getMono() {
        return mono;
    }

    /**
     * Same array as getMono, so the stereo view has the mono length, not twice it.
     */
    @Override
    public short[] getStereo() {
        return mono;
    }
}
