/*
 * Drives the push-to-talk and mic-mute binds with real key and mouse events sent to the window
 * through xdotool. It checks PttState and MicMuteState, and the frames relayed to a session that
 * boot opens for Bob. expectFlag polls Bob's session for up to two seconds for a frame with a
 * given flag, and press holds a key for ten ticks. The push-to-talk test sets the Ctrl bind and
 * PTT mode back at its end, because the mute test presses Ctrl as well.
 */
package dev.telvanor;

import static dev.telvanor.TestHost.server;
import static dev.telvanor.TestHost.until;
import static dev.telvanor.TestHost.xdotool;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvanor.host.GameServer;
import dev.telvanor.mod.client.config.RoseInputBind;
import dev.telvanor.mod.client.config.TelvaNorConfig;
import dev.telvanor.mod.client.input.LocalVoiceUiState;
import dev.telvanor.mod.client.input.MicMuteState;
import dev.telvanor.mod.client.input.PttState;
import dev.telvanor.mod.client.net.RoseNet;

import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Jobs 7 and 8: the push-to-talk and mic-mute binds, pressed on the window. */
class InputTest {
    /**
     * Bob's session is opened once for all tests and receives whatever the client sends.
     */
    private static GameServer.Peer peer;

    @BeforeAll
    static void boot() throws Exception {
        TestHost.boot();
        until("voice session", 5000, RoseNet::isVoiceConnected);
        peer = server.openSession(UUID.randomUUID(), "Bob");
    }

    /** Waits for a relayed frame with the given talking flag. */
    private static void expectFlag(int flag) {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            GameServer.VoiceFrame f = peer.receive(50);
            // For flag 1 the frame must carry audio, while for flag 0 a frame with an empty
            // payload is accepted.
            if (f != null && f.flags() == flag && (flag == 0 || f.opus().length > 0)) {
                return;
            }
        }
        // Throwing AssertionError directly fails the test and names the flag that never arrived.
        throw new AssertionError("no frame with flags " + flag);
    }

    @Test
    void pushToTalkBindGatesSending() {
        xdotool("keydown", "ctrl");
        until("PTT down", 2000, PttState::isDown);
        expectFlag(1);
        xdotool("keyup", "ctrl");
        until("PTT up", 2000, () -> !PttState.isDown());
        expectFlag(0);

        // xdotool numbers the middle mouse button 2, matching the GLFW middle-button bind set
        // here.
        TelvaNorConfig.INSTANCE.pttBind = RoseInputBind.mouse(GLFW.GLFW_MOUSE_BUTTON_MIDDLE);
        xdotool("mousemove", "200", "200", "mousedown", "2");
        until("PTT mouse down", 2000, PttState::isDown);
        xdotool("mouseup", "2");
        until("PTT mouse up", 2000, () -> !PttState.isDown());

        // Key code 0 binds no key, so holding Ctrl for five ticks must leave push-to-talk up.
        TelvaNorConfig.INSTANCE.pttBind = RoseInputBind.key(0);
        xdotool("keydown", "ctrl");
        TestHost.tick(5);
        assertFalse(PttState.isDown(), "an unbound key never sends");
        xdotool("keyup", "ctrl");

        // In voice-activation mode, ten ticks of silent input must not start sending.
        TelvaNorConfig.INSTANCE.activationMode = TelvaNorConfig.ActivationMode.VOICE;
        TestHost.tick(10);
        assertFalse(LocalVoiceUiState.isVoiceActive(), "silence is not speech");
        TelvaNorConfig.INSTANCE.activationMode = TelvaNorConfig.ActivationMode.PTT;
        TelvaNorConfig.INSTANCE.pttBind = RoseInputBind.key(GLFW.GLFW_KEY_LEFT_CONTROL);
    }

    /** A press held across ticks, as a player's finger is. */
    private static void press(String key) {
        xdotool("keydown", key);
        // Holding the key for ten ticks matters: a toggle that fired on every tick would flip ten
        // times and end unmuted, so the assert catches it.
        TestHost.tick(10);
        xdotool("keyup", key);
    }

    @Test
    void micMuteBindTogglesOncePerPress() {
        press("m");
        assertTrue(MicMuteState.isMuted(), "held across ticks toggles once");
        // Push-to-talk is held while the mic is muted, and that must still not count as sending
        // voice.
        xdotool("keydown", "ctrl");
        until("PTT down", 2000, PttState::isDown);
        assertFalse(LocalVoiceUiState.isVoiceActive(), "muted mic does not send");
        xdotool("keyup", "ctrl");
        press("m");
        assertFalse(MicMuteState.isMuted());
    }
}
