/*
 * Gives a per-player local mute check and toggle by handing both calls to PlayerVolumeManager,
 * which holds the actual mute state.
 */
package dev.telvanor.mod.client.mute;

import dev.telvanor.mod.client.audio.PlayerVolumeManager;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class LocalMuteManager {

    private LocalMuteManager() {}

    public static boolean isMuted(UUID uuid) {
        return PlayerVolumeManager.isMuted(uuid);
    }

    public static void toggle(UUID uuid) {
        PlayerVolumeManager.toggleMute(uuid);
    }

}
