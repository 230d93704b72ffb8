/*
 * Exercises the microphone tab of the settings screen against two stub microphones fed from PCM
 * files: one second of a tone and one second of noise. boot writes both files and lists them in
 * telvanor.mics before the host starts. The tests open the screen with the V key and work its
 * widgets through the current screen. In order, they cover the mic-test playback toggle, cycling
 * the device list and its saved choice, and the level Bob receives with suppression and the gate
 * applied, measured by sentRms. The third test relies on the noise microphone chosen in the
 * second.
 */
package dev.telvanor;

import static dev.telvanor.TestHost.client;
import static dev.telvanor.TestHost.until;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvanor.host.GameServer;
import dev.telvanor.mod.client.audio.MicDevices;
import dev.telvanor.mod.client.net.RoseNet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.TargetDataLine;

import net.minecraft.class_339;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 15 and 16: choosing the microphone, noise suppression and the gate on the sent audio, the mic test. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MicrophoneTabTest {
    /**
     * The device names the stub lists, numbered in the order the files appear in telvanor.mics.
     */
    private static final String TONE_MIC = "Stub Mic 1 (tone.pcm)";
    private static final String NOISE_MIC = "Stub Mic 2 (noise.pcm)";
    private static Path noise;

    @BeforeAll
    static void boot() throws Exception {
        // The tone is 48000 samples long; its amplitude of 8000 is what the first test's level
        // check assumes.
        Path tone = TestHost.pcmFile("tone.pcm", TestHost.tone(440, 8000, 48000));
        noise = TestHost.pcmFile("noise.pcm", TestHost.noise(300, 48000));
        System.setProperty("telvanor.mics", tone + "," + noise);
        TestHost.boot();
        until("voice session", 5000, RoseNet::isVoiceConnected);
    }

    /**
     * The screen currently open in the client.
     */
    private static class_437 s() {
        return client.field_1755;
    }

    @Test
    @Order(1)
    void micTestTogglePlaysMicrophoneOnSpeakerUntilStopped() throws Exception {
        TestHost.xdotool("key", "v");
        long from = TestHost.speakerBytes();
        // Pressing the toggle that reads Off starts the mic test, and the wait asks for more than
        // 48000 new speaker bytes.
        s().press("Off");
        until("playback", 3000, () -> speaker() - from > 48000);
        double level = TestHost.rms(TestHost.speakerSince(from, 2880));
        // A tone of amplitude 8000 has an RMS of about 5657, and 600 of tolerance is allowed.
        assertEquals(8000 / Math.sqrt(2), level, 600, "the default microphone (the tone) is played back");

        // pressLast clicks the last widget reading On, since more than one widget on this screen
        // can show that label.
        pressLast("On");
        // The test allows 200 ms for playback to stop, then requires 400 ms with no new speaker
        // bytes.
        TestHost.sleep(200);
        long stopped = TestHost.speakerBytes();
        TestHost.sleep(400);
        assertEquals(stopped, TestHost.speakerBytes());
        s().press("Done");
    }

    @Test
    @Order(2)
    void deviceListOffersDefaultThenEachMicAndTheChoiceIsOpened() throws Exception {
        TestHost.xdotool("key", "v");
        s().press("Microphone");
        // Each cycle moves one step through the list: system default, then the tone mic, then the
        // noise mic, then back to default.
        assertEquals(TONE_MIC, s().cycle("System default"));
        // The choice is written to the config file as soon as it is cycled.
        assertTrue(TestHost.config().contains("\"microphone\": \"" + TONE_MIC + "\""));
        assertEquals(NOISE_MIC, s().cycle(TONE_MIC));
        assertEquals("DEFAULT", s().cycle(NOISE_MIC));
        assertEquals(TONE_MIC, s().cycle("System default"));
        assertEquals(NOISE_MIC, s().cycle(TONE_MIC));
        assertTrue(TestHost.config().contains("\"microphone\": \"" + NOISE_MIC + "\""));

        // The chosen microphone is opened directly as 48 kHz, 16-bit, mono, signed little-endian
        // audio. Its first 1920 bytes must match the start of the noise file, so the noise mic
        // really is the one opened.
        try (TargetDataLine line = MicDevices.openSelectedMic(new AudioFormat(48000, 16, 1, true, false), 7680)) {
            line.start();
            byte[] got = new byte[1920];
            assertEquals(got.length, line.read(got, 0, got.length));
            assertArrayEquals(Arrays.copyOf(Files.readAllBytes(noise), got.length), got);
        }
        s().press("Done");
    }

    @Test
    @Order(3)
    void suppressionAndGateLowerTheSentNoise() throws Exception {
        GameServer.Peer bob = TestHost.server.openSession(UUID.randomUUID(), "Bob");
        openMicrophoneTab();
        s().press("On");
        s().press("On");
        s().press("Done");
        // The sender opens the microphone when the voice session starts: leave and rejoin.
        client.disconnect();
        TestHost.tick(10);
        client.join(TestHost.server);
        until("voice session", 5000, RoseNet::isVoiceConnected);
        double plain = sentRms(bob);
        // Without suppression or the gate, the sent level has to fall between 150 and 450.
        assertTrue(plain > 150 && plain < 450, "the chosen noise microphone is sent: " + plain);

        openMicrophoneTab();
        s().press("Off");
        // One more cycle on this screen brings the strength to 100.
        assertEquals(100, s().cycle("Strength"));
        s().press("Done");
        double suppressed = sentRms(bob);
        // With suppression on, the level must drop below a tenth of the plain level.
        assertTrue(suppressed < plain * 0.1, plain + " -> " + suppressed);

        openMicrophoneTab();
        s().press("Off");
        s().press("On");
        // Three cycles must land the strength on 50%, which widget confirms by looking up that
        // exact label.
        for (int i = 0; i < 3; i++) {
            s().cycle("Strength");
        }
        s().widget("Strength: 50%");
        s().press("Done");
        double gated = sentRms(bob);
        // At 50% the gate should halve the level; the ratio may vary by 0.1.
        assertEquals(0.5, gated / plain, 0.1, plain + " -> " + gated);
        bob.close();
    }

    private static void openMicrophoneTab() {
        TestHost.xdotool("key", "v");
        s().press("Microphone");
    }

    private static long speaker() {
        try {
            return TestHost.speakerBytes();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Clicks the last widget showing {@code text}. */
    private static void pressLast(String text) {
        class_339 last = null;
        // Each later match overwrites the earlier one, so the last matching widget in the list is
        // clicked. If none matches, last stays null and the click throws a NullPointerException.
        for (Object c : s().method_25396()) {
            if (c instanceof class_339 w && w.method_25369().getString().equals(text)) {
                last = w;
            }
        }
        // The click lands one pixel inside the widget's top-left corner, with button 0.
        s().click(last.getX() + 1, last.getY() + 1, 0);
    }

    /** Holds the PTT key for about a second; the level of what Bob receives. */
    private static double sentRms(GameServer.Peer bob) throws Exception {
        TestHost.tick(10);
        // Frames are drained until 60 ms pass with none, so only frames from this press are
        // measured.
        while (bob.receive(60) != null) {
            // earlier frames
        }
        TestHost.xdotool("keydown", "ctrl");
        List<byte[]> frames = new ArrayList<>();
        // The key is held for about 1200 ms with one tick per loop, and more than 30 frames with
        // audio must arrive.
        long end = System.currentTimeMillis() + 1200;
        while (System.currentTimeMillis() < end) {
            TestHost.tick(1);
            GameServer.VoiceFrame f = bob.receive(10);
            if (f != null && f.opus().length > 0) {
                frames.add(f.opus());
            }
        }
        TestHost.xdotool("keyup", "ctrl");
        assertTrue(frames.size() > 30, "frames: " + frames.size());
        short[] pcm = TestHost.decode(frames);
        // The first five decoded frames are skipped before the level is measured.
        return TestHost.rms(Arrays.copyOfRange(pcm, 5 * TestHost.FRAME, pcm.length));
    }
}
