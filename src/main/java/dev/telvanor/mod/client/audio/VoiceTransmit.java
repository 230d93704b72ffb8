/*
 * Holds one external voice source in a volatile field that the send thread polls every frame.
 * hasExternalAudio is true only while a source is set and reports itself active.
 */
package dev.telvanor.mod.client.audio;

import dev.telvanor.api.ExternalVoiceSource;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class VoiceTransmit {
    private static volatile ExternalVoiceSource externalSource;

    private VoiceTransmit() {
    }

    public static void setExternalSource(ExternalVoiceSource source) {
        externalSource = source;
    }

    public static ExternalVoiceSource getExternalSource() {
        return externalSource;
    }

    public static boolean hasExternalAudio() {
        // Read once, so the null check and isActive use the same source.
        ExternalVoiceSource source = externalSource;
        return source != null && source.isActive();
    }
}
