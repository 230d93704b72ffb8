/*
 * Checks that an external voice source set on VoiceTransmit is encoded and relayed to another
 * session even while the microphone is muted, and is cleared once it reports inactive. The test
 * boots the host, opens a second session for Bob to receive frames, and registers a source that
 * serves 25 frames cut from one tone. It then gathers the relayed Opus frames until the source has
 * been cleared and Bob's session goes quiet. Finally it checks the arguments the sender passed to
 * readFrame, the frame count and the decoded level, and that a later ensureVoiceReady sends a new
 * REGISTER.
 */
package dev.telvanor;

import static dev.telvanor.TestHost.client;
import static dev.telvanor.TestHost.server;
import static dev.telvanor.TestHost.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvanor.api.ExternalVoiceSource;
import dev.telvanor.host.GameServer;
import dev.telvanor.mod.client.audio.VoiceClient;
import dev.telvanor.mod.client.audio.VoiceTransmit;
import dev.telvanor.mod.client.input.MicMuteState;
import dev.telvanor.mod.client.net.RoseNet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Job 6: an external source is sent past mute and push-to-talk until it goes inactive. */
class ExternalSourceTest {

    @Test
    void externalSourceIsSentWhileActiveThenCleared() throws Exception {
        TestHost.boot();
        until("voice session", 5000, RoseNet::isVoiceConnected);
        UUID self = client.field_1724.method_5667();
        GameServer.Peer peer = server.openSession(UUID.randomUUID(), "Bob");
        // With the microphone muted, any audio Bob receives has to come from the external source.
        MicMuteState.setMuted(true);

        short[] signal = TestHost.tone(500, 9000, 25 * TestHost.FRAME);
        // Holds the max and channels arguments of the latest readFrame call, so the test can check
        // what the sender asks for.
        int[] asked = new int[2];
        ExternalVoiceSource source = new ExternalVoiceSource() {
            private int frame;

            @Override
            public boolean isActive() {
                // frame counts readFrame calls, so the source stays active for exactly 25 reads
                // and then reports inactive.
                return frame < 25;
            }

            @Override
            public int readFrame(short[] out, int max, int channels) {
                asked[0] = max;
                asked[1] = channels;
                int n = Math.min(max, TestHost.FRAME);
                System.arraycopy(signal, frame++ * TestHost.FRAME, out, 0, n);
                return n;
            }
        };
        VoiceTransmit.setExternalSource(source);
        List<byte[]> audio = new ArrayList<>();
        // Until the source is cleared and nothing more arrives: a loaded machine sends more slowly.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            boolean cleared = VoiceTransmit.getExternalSource() == null;
            // While the source is still set, 50 ms polls keep the loop checking for the clear.
            // Once it is cleared, a 300 ms wait that yields no frame ends the loop. Frames with an
            // empty Opus payload are never counted as audio.
            GameServer.VoiceFrame f = peer.receive(cleared ? 300 : 50);
            if (f != null && f.opus().length > 0) {
                audio.add(f.opus());
            } else if (f == null && cleared) {
                break;
            }
        }
        assertEquals(TestHost.FRAME, asked[0]);
        assertEquals(1, asked[1]);
        // The source serves 25 frames, and the window of 24 to 26 allows one frame either way.
        assertTrue(audio.size() >= 24 && audio.size() <= 26, "frames: " + audio.size());
        short[] pcm = TestHost.decode(audio);
        // The tone's amplitude is 9000, so its RMS is 9000/√2 ≈ 6364, and a tolerance of 1500 is
        // allowed. The first four decoded frames are left out of the measurement.
        assertEquals(9000 / Math.sqrt(2), TestHost.rms(java.util.Arrays.copyOfRange(pcm, 4 * TestHost.FRAME, pcm.length)), 1500);
        assertNull(VoiceTransmit.getExternalSource(), "an inactive source is cleared");

        // The REGISTER count is taken before ensureVoiceReady, so the wait below shows that this
        // call sends a new REGISTER.
        int registers = server.registerCount(self);
        VoiceClient.ensureVoiceReady();
        until("REGISTER", 2000, () -> server.registerCount(self) > registers);
    }
}
