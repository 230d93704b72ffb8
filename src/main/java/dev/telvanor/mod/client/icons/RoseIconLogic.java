/*
 * Chooses which status texture to show, for any player via pickWorld and for the local HUD via
 * pickHudSelf, by combining config flags, RoseNet peer state, per-player mutes, the mic-mute
 * toggle and LocalVoiceUiState. Checks run in priority order and the first match wins, with null
 * meaning draw nothing.
 */
package dev.telvanor.mod.client.icons;

import dev.telvanor.mod.client.audio.PlayerVolumeManager;
import dev.telvanor.mod.client.audio.VoiceTransmit;
import dev.telvanor.mod.client.config.TelvaNorConfig;
import dev.telvanor.mod.client.input.LocalVoiceUiState;
import dev.telvanor.mod.client.input.MicMuteState;
import dev.telvanor.mod.client.net.RoseNet;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class RoseIconLogic {
    private RoseIconLogic() {
    }

    public static class_2960 pickWorld(UUID uuid) {
        if (!TelvaNorConfig.INSTANCE.showIcons) {
            return null;
        }
        // Players without the mod get NO_VOICE, or nothing when showNoModIcon is off, before any
        // mute state is looked at.
        if (!RoseNet.hasMod(uuid)) {
            return TelvaNorConfig.INSTANCE.showNoModIcon ? RoseIcons.NO_VOICE : null;
        }
        if (RoseNet.isGloballyMuted(uuid) || PlayerVolumeManager.isMuted(uuid)) {
            return RoseIcons.MUTED;
        }
        class_310 mc = class_310.method_1551();
        // The local mic mute shows MUTED only when there is no external audio, since external
        // audio makes LocalVoiceUiState report the player as active.
        if (LocalVoiceUiState.isSelf(mc, uuid) && MicMuteState.isMuted() && !VoiceTransmit.hasExternalAudio()) {
            return RoseIcons.MUTED;
        }
        if (LocalVoiceUiState.isSelf(mc, uuid)) {
            return LocalVoiceUiState.isVoiceActive() ? RoseIcons.TALKING : null;
        }
        if (RoseNet.isTalking(uuid)) {
            return RoseIcons.TALKING;
        }
        return null;
    }

    public static class_2960 pickHudSelf(UUID self) {
        if (!TelvaNorConfig.INSTANCE.showHud) {
            return null;
        }
        if (RoseNet.isGloballyMuted(self) || (MicMuteState.isMuted() && !VoiceTransmit.hasExternalAudio())) {
            return RoseIcons.MUTED;
        }
        // Unlike pickWorld, the HUD always shows an icon while enabled, falling back to INACTIVE
        // when not transmitting.
        return LocalVoiceUiState.isVoiceActive() ? RoseIcons.TALKING : RoseIcons.INACTIVE;
    }
}
