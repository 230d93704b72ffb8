/*
 * Rebuilds, on each tick, a map from every other player's UUID to a gain that falls off
 * quadratically with distance from the local player. getDistanceGain reads this map from the voice
 * receive thread and applies the attenuation setting.
 */
package dev.telvanor.mod.client.audio;

import dev.telvanor.mod.client.config.TelvaNorConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class VoiceSpatialAudio {
    /**
     * A concurrent map, because tick writes it while the receive thread reads it.
     */
    private static final Map<UUID, Float> distanceGain = new ConcurrentHashMap<>();

    private VoiceSpatialAudio() {
    }

    public static void tick(class_310 client) {
        // Cleared first, so departed players drop out. When there is no world or the radius is not
        // positive, the map stays empty and every speaker gets full gain.
        distanceGain.clear();
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        double radius = TelvaNorConfig.INSTANCE.voiceRadius;
        if (radius <= 0.0) {
            return;
        }

        for (class_1657 other : client.field_1687.method_18456()) {
            if (other == client.field_1724) {
                continue;
            }
            double dist = client.field_1724.method_73189().method_1022(other.method_73189());
            // Quadratic falloff to zero at the voice radius
            float gain;
            if (dist >= radius) {
                gain = 0f;
            } else {
                double t = dist / radius;
                // For example, a distance of 8 at a radius of 16 gives t = 0.5 and a gain of 0.75.
                gain = (float) (1.0 - (t * t));
            }
            distanceGain.put(other.method_5667(), gain);
        }
    }

    public static float getDistanceGain(UUID speaker) {
        if (!TelvaNorConfig.INSTANCE.distanceAttenuation) {
            return 1.0f;
        }
        // Speakers missing from the last tick's map play at full gain.
        return distanceGain.getOrDefault(speaker, 1.0f);
    }
}
