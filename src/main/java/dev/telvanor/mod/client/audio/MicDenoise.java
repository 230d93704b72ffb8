package dev.telvanor.mod.client.audio;

import dev.telvanor.mod.client.config.TelvaNorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * In-place microphone clean-up, reading the config on every frame.
 * Noise suppression learns the background level from noise-only frames and lowers frames that
 * stay near it; the background gate lowers frames without speech.
 */
@Environment(EnvType.CLIENT)
final class MicDenoise {
    /** A frame within this factor of the learned floor counts as background. */
    private static final double NEAR_FLOOR = 2.0;
    /** Weight of each new noise-only frame in the floor estimate. */
    private static final double LEARN_RATE = 0.1;

    private double noiseFloor = -1.0;

    void process(short[] pcm, int off, int len, boolean noiseOnly, boolean speech, boolean transmitting) {
        TelvaNorConfig cfg = TelvaNorConfig.INSTANCE;
        double level = Vad.rms(pcm, off, len);
        if (noiseOnly) {
            noiseFloor = noiseFloor < 0 ? level : noiseFloor + (level - noiseFloor) * LEARN_RATE;
        }
        double gain = 1.0;
        if (cfg.noiseSuppression && noiseFloor >= 0 && level <= noiseFloor * NEAR_FLOOR) {
            gain *= 1.0 - cfg.noiseSuppressionStrength / 100.0;
        }
        if (cfg.backgroundNoiseMute && !speech) {
            gain *= 1.0 - cfg.backgroundNoiseStrength / 100.0;
        }
        if (gain < 1.0) {
            for (int i = off; i < off + len; i++) {
                pcm[i] = (short) Math.round(pcm[i] * gain);
            }
        }
    }
}
