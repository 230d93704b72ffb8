/*
 * Plays the selected microphone back on the speaker for testing, on its own daemon thread. The
 * thread reads 20 ms frames, detects speech with Vad and cleans the frame with MicDenoise, then
 * writes it to an output line. The volatile thread field is both the running flag and an ownership
 * token. The loop runs only while the field still names its own thread, so stop, or a later start,
 * ends the old loop after its current read.
 */
package dev.telvanor.mod.client.audio;

import dev.telvanor.compat.plasmo.client.PlasmoCompatBridge;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Plays the selected microphone back on the speaker, cleaned up as the sending path does,
 * until stopped.
 */
@Environment(EnvType.CLIENT)
public final class MicLoopbackTest {
    /**
     * 960 samples at 48 kHz is 20 ms, the frame length Vad's hangover count assumes.
     */
    private static final int FRAME_SAMPLES = 960;
    private static final AudioFormat FORMAT = new AudioFormat(48000, 16, 1, true, false);

    private static volatile Thread thread;

    private MicLoopbackTest() {
    }

    public static boolean isRunning() {
        return thread != null;
    }

    /**
     * Synchronised with stop and the loop's finally block, so repeated starts never run two loops.
     */
    public static synchronized void start() {
        if (thread != null) {
            return;
        }
        Thread t = new Thread(MicLoopbackTest::loop, "TelvaNor-MicTest");
        t.setDaemon(true);
        thread = t;
        t.start();
    }

    /** The loop sees the cleared field and closes its lines. */
    public static synchronized void stop() {
        thread = null;
    }

    private static void loop() {
        Thread self = Thread.currentThread();
        // The mic buffer holds 4 frames (7680 bytes) and the speaker buffer holds 8 frames (15360
        // bytes). The try-with-resources block closes both lines on every exit, including a stop.
        try (TargetDataLine mic = MicDevices.openSelectedMic(FORMAT, FRAME_SAMPLES * 2 * 4);
             SourceDataLine spk = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, FORMAT))) {
            spk.open(FORMAT, FRAME_SAMPLES * 2 * 8);
            mic.start();
            spk.start();
            byte[] raw = new byte[FRAME_SAMPLES * 2];
            short[] pcm = new short[FRAME_SAMPLES];
            Vad vad = new Vad();
            MicDenoise denoise = new MicDenoise();
            while (thread == self) {
                // A short read is discarded rather than played as a partial frame.
                if (mic.read(raw, 0, raw.length) != raw.length) {
                    continue;
                }
                for (int i = 0; i < FRAME_SAMPLES; i++) {
                    // Little-endian: the low byte is masked so its sign does not spread, and the
                    // high byte carries the sign. For example, bytes 0x34 and 0x12 give 0x1234.
                    pcm[i] = (short) ((raw[i * 2] & 0xFF) | (raw[i * 2 + 1] << 8));
                }
                boolean speech = vad.isSpeech(pcm, 0, FRAME_SAMPLES);
                // Non-speech frames teach the noise floor, and the speech flag drives the
                // background gate.
                denoise.process(pcm, 0, FRAME_SAMPLES, !speech, speech, speech);
                spk.write(PlasmoCompatBridge.shortsToBytes(pcm), 0, raw.length);
            }
        } catch (Exception ignored) {
        } finally {
            synchronized (MicLoopbackTest.class) {
                // Clears the field only if it still names this thread, so a newer loop is not
                // cancelled. A loop that failed to open its lines also resets here, so isRunning
                // turns false and start can retry.
                if (thread == self) {
                    thread = null;
                }
            }
        }
    }
}
