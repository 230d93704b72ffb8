/*
 * Keeps a volume percentage and a mute flag for each player in concurrent collections that any
 * thread may read or change. Players with no entry play at 100 % and are not muted. getGain turns
 * both into the multiplier applied to that player's audio.
 */
package dev.telvanor.mod.client.audio;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Per-player playback volume (0..200 %, default 100) and local mute.
 */
@Environment(EnvType.CLIENT)
public final class PlayerVolumeManager {
    private static final int DEFAULT = 100;
    private static final int MAX = 200;

    private static final Map<UUID, Integer> volumes = new ConcurrentHashMap<>();
    private static final Set<UUID> muted = ConcurrentHashMap.newKeySet();

    private PlayerVolumeManager() {
    }

    public static int getVolumePercent(UUID uuid) {
        return volumes.getOrDefault(uuid, DEFAULT);
    }

    /** Clamped to 0..200. */
    public static void setVolumePercent(UUID uuid, int percent) {
        // Out-of-range input is stored clamped, so 250 becomes 200 and -10 becomes 0.
        volumes.put(uuid, Math.max(0, Math.min(MAX, percent)));
    }

    public static void adjust(UUID uuid, int delta) {
        // Adjusts from the current or default value, then clamps: 190 plus 20 gives 200.
        setVolumePercent(uuid, getVolumePercent(uuid) + delta);
    }

    public static boolean isMuted(UUID uuid) {
        return muted.contains(uuid);
    }

    public static void toggleMute(UUID uuid) {
        // remove returns false only when the player was not muted, so one call flips the state
        // either way.
        if (!muted.remove(uuid)) {
            muted.add(uuid);
        }
    }

    /** 0 when muted, else percent / 100; e.g. 150 % gives 1.5. */
    public static float getGain(UUID uuid) {
        return isMuted(uuid) ? 0f : getVolumePercent(uuid) / 100f;
    }
}
