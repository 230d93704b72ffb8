package dev.telvanor.mod.client.input;

import dev.telvanor.mod.client.audio.TalkingState;
import dev.telvanor.mod.client.audio.VoiceTransmit;
import dev.telvanor.mod.client.config.TelvaNorConfig;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Local uplink state for UI: PTT bind, local voice detection, or an external audio source that forces transmit.
 */
@Environment(EnvType.CLIENT)
public final class LocalVoiceUiState {
    private LocalVoiceUiState() {
    }

    /**
     * Whether the local player currently counts as transmitting.
     * An external audio source always counts as active, even while the mic is muted.
     */
    public static boolean isVoiceActive() {
        // The order sets priority: external audio beats mute, and mute beats both push-to-talk and
        // voice detection.
        if (VoiceTransmit.hasExternalAudio()) {
            return true;
        }
        if (MicMuteState.isMuted()) {
            return false;
        }
        if (TelvaNorConfig.INSTANCE.activationMode == TelvaNorConfig.ActivationMode.PTT) {
            return PttState.isDown();
        }
        return TalkingState.isLocalTalking();
    }

    /** True when the local microphone is muted. */
    public static boolean isSelfMutedOrBlocked() {
        return MicMuteState.isMuted();
    }

    public static boolean isSelf(class_310 client, UUID uuid) {
        // Returns false instead of throwing when there is no client or local entity yet.
        return client != null && client.field_1724 != null && client.field_1724.method_5667().equals(uuid);
    }
}
