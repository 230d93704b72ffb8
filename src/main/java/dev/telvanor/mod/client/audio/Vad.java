package dev.telvanor.mod.client.audio;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Level-based voice activity detection. A frame is speech when its RMS level passes the
 * threshold; speech then holds for a short hangover so pauses between words are not cut.
 */
@Environment(EnvType.CLIENT)
final class Vad {
    /** RMS of 16-bit samples, about -36 dBFS. */
    private static final double THRESHOLD = 500.0;
    /** 15 frames of 20 ms = 300 ms. */
    private static final int HANGOVER_FRAMES = 15;

    private int hangover;

    boolean isSpeech(short[] pcm, int off, int len) {
        if (rms(pcm, off, len) >= THRESHOLD) {
            hangover = HANGOVER_FRAMES;
            return true;
        }
        if (hangover > 0) {
            hangover--;
            return true;
        }
        return false;
    }

    static double rms(short[] pcm, int off, int len) {
        if (len <= 0) {
            return 0.0;
        }
        double sum = 0.0;
        for (int i = off; i < off + len; i++) {
            sum += (double) pcm[i] * pcm[i];
        }
        return Math.sqrt(sum / len);
    }
}
