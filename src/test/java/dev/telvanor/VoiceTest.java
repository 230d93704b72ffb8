/*
 * Runs the voice path against the in-process GameServer. The microphone reads a 440 Hz PCM file,
 * and Bob's peer session catches its Opus frames. Bob's own 300 Hz frames are sent back and
 * measured on the speaker file as RMS. Both tests share one boot, Bob and his session. The second
 * test changes Bob's position, volume and mute in turn, so each check depends on the ones before
 * it.
 */
package dev.telvanor;

import static dev.telvanor.TestHost.client;
import static dev.telvanor.TestHost.server;
import static dev.telvanor.TestHost.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvanor.host.GameServer;
import dev.telvanor.mod.client.audio.PlayerVolumeManager;
import dev.telvanor.mod.client.config.TelvaNorConfig;
import dev.telvanor.mod.client.net.RoseNet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_745;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 4, 5 and 10: a tone from the microphone reaches another player; their voice reaches the speaker, scaled. */
class VoiceTest {
    private static class_745 bob;
    private static GameServer.Peer peer;
    private static byte[][] tone;

    @BeforeAll
    static void boot() throws Exception {
        // Amplitude 8000 for 48000 samples, one second at the 48 kHz rate that tone uses; it is
        // set before boot.
        System.setProperty("telvanor.mics", TestHost.pcmFile("tone.pcm", TestHost.tone(440, 8000, 48000)).toString());
        TestHost.boot();
        until("voice session", 5000, RoseNet::isVoiceConnected);
        bob = client.addPlayer("Bob", 0, 0, 0);
        peer = server.openSession(bob.method_5667(), "Bob");
        // 30 frames of 960 samples, 0.6 s of tone, encoded once and replayed by every heard call.
        tone = TestHost.opusFrames(TestHost.tone(300, 10000, 30 * TestHost.FRAME));
    }

    /** Frames Bob's session receives over {@code ms}. */
    private static List<GameServer.VoiceFrame> collect(long ms) {
        // peer.receive waits at most 50 ms, so a null only means no frame arrived in that slice,
        // and the loop keeps polling until ms have passed.
        List<GameServer.VoiceFrame> frames = new ArrayList<>();
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            GameServer.VoiceFrame f = peer.receive(50);
            if (f != null) {
                frames.add(f);
            }
        }
        return frames;
    }

    @Test
    void microphoneToneIsSentWhileSpeechIsDetected() throws Exception {
        UUID self = client.field_1724.method_5667();
        int registers = server.registerCount(self);
        TelvaNorConfig.INSTANCE.activationMode = TelvaNorConfig.ActivationMode.VOICE;
        List<byte[]> audio = new ArrayList<>();
        for (GameServer.VoiceFrame f : collect(1500)) {
            assertEquals(self, f.from());
            if (f.opus().length > 0) {
                assertEquals(1, f.flags());
                audio.add(f.opus());
            }
        }
        assertTrue(audio.size() > 30, "frames: " + audio.size());
        short[] pcm = TestHost.decode(audio);
        // The first 4 frames are skipped as codec start-up; a sine of amplitude 8000 has an RMS of
        // 8000 / sqrt 2, about 5657.
        double level = TestHost.rms(java.util.Arrays.copyOfRange(pcm, 4 * TestHost.FRAME, pcm.length));
        assertEquals(8000 / Math.sqrt(2), level, 1500);
        until("REGISTER every 2 s", 3000, () -> server.registerCount(self) > registers);

        TelvaNorConfig.INSTANCE.activationMode = TelvaNorConfig.ActivationMode.PTT;
        List<GameServer.VoiceFrame> after = collect(1200);
        int silentFrom = 0;
        // Frames still flagged as talking are skipped; from the first flags-0 frame on, every
        // frame must be empty.
        while (silentFrom < after.size() && after.get(silentFrom).flags() != 0) {
            silentFrom++;
        }
        List<GameServer.VoiceFrame> silent = after.subList(silentFrom, after.size());
        assertTrue(silent.size() >= 2, "a talking-off packet then keepalives: " + after);
        assertTrue(silent.stream().allMatch(f -> f.opus().length == 0 && f.flags() == 0));
    }

    /** Bob's tone as played on the speaker, as an RMS level. */
    private static double heard() throws Exception {
        TestHost.tick(2);
        long mark = TestHost.speakerBytes();
        // All 30 frames go out at once with the talking flag; the sleep gives playback time before
        // the speaker file is read.
        for (int i = 0; i < tone.length; i++) {
            peer.sendVoice(i, (byte) 1, tone[i]);
        }
        TestHost.sleep(400);
        return TestHost.rms(TestHost.speakerSince(mark, 4 * TestHost.FRAME));
    }

    @Test
    void otherPlayersVoiceIsScaledByDistanceVolumeAndMute() throws Exception {
        double full = heard();
        assertEquals(10000 / Math.sqrt(2), full, 2000);

        // Five empty packets, then one tone frame. The speaker must grow by exactly 2 * 960 bytes,
        // one frame of 16-bit samples, so the empty packets play nothing.
        long mark = TestHost.speakerBytes();
        for (int i = 0; i < 5; i++) {
            peer.sendVoice(100 + i, (byte) 0, new byte[0]);
        }
        peer.sendVoice(105, (byte) 1, tone[5]);
        for (int i = 0; i < 100 && TestHost.speakerBytes() == mark; i++) {
            TestHost.sleep(50);
        }
        TestHost.sleep(200);
        assertEquals(2 * TestHost.FRAME, TestHost.speakerBytes() - mark, "empty packets play nothing");

        // With the default radius of 32, falloff is 1 - (16/32)^2 = 0.75. The per-player volume
        // then multiplies it: 0.75 * 0.5 = 0.375 and 0.75 * 1.5 = 1.125.
        bob.setPos(16, 0, 0);
        assertEquals(0.75, heard() / full, 0.05, "quadratic falloff at half the radius");
        PlayerVolumeManager.setVolumePercent(bob.method_5667(), 50);
        assertEquals(0.375, heard() / full, 0.05);
        PlayerVolumeManager.setVolumePercent(bob.method_5667(), 150);
        assertEquals(1.125, heard() / full, 0.05, "above 100 % plays louder");
        PlayerVolumeManager.setVolumePercent(bob.method_5667(), 100);

        bob.setPos(40, 0, 0);
        assertEquals(0.0, heard(), 1.0, "silent past the radius");
        // Even at 40, past the radius, turning distanceAttenuation off must give the full level.
        TelvaNorConfig.INSTANCE.distanceAttenuation = false;
        assertEquals(1.0, heard() / full, 0.05, "no falloff when disabled");

        PlayerVolumeManager.toggleMute(bob.method_5667());
        assertEquals(0.0, heard(), 1.0, "muted");
    }
}
