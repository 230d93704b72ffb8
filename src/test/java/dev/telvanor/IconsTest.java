/*
 * Checks what the mod draws: the HUD status icon, and the icons and volume text above another
 * player. drawn advances one tick and searches the host's last recorded frame for a drawing line,
 * so each check sees the state set just before it. The HUD test goes through inactive, muted,
 * talking from an always-active external source, and the HUD turned off. The world test goes
 * through no mod, silent, talking, a volume label, muted, invisible, and icons turned off.
 */
package dev.telvanor;

import static dev.telvanor.TestHost.client;
import static dev.telvanor.TestHost.server;
import static dev.telvanor.TestHost.until;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvanor.api.ExternalVoiceSource;
import dev.telvanor.host.GameServer;
import dev.telvanor.mod.client.audio.PlayerVolumeManager;
import dev.telvanor.mod.client.audio.VoiceTransmit;
import dev.telvanor.mod.client.config.TelvaNorConfig;
import dev.telvanor.mod.client.input.MicMuteState;
import dev.telvanor.mod.client.net.RoseNet;

import net.minecraft.class_745;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 11 and 12: the HUD status icon and the icons above other players. */
class IconsTest {
    /**
     * The common prefix of the icon texture paths; callers add the state name and ".png".
     */
    private static final String ICON = "telvanor:textures/gui/telvanor_icon_";

    @BeforeAll
    static void boot() throws Exception {
        TestHost.boot();
        until("voice session", 5000, RoseNet::isVoiceConnected);
    }

    private static boolean drawn(String line) {
        // The tick renders a new frame, so the check reflects any state change made just before
        // the call.
        TestHost.tick(1);
        return client.lastFrame().contains(line);
    }

    @Test
    void hudShowsInactiveTalkingAndMuted() {
        // The position and 16x16 size at which the host reports the HUD icon being drawn.
        String place = ".png at 419,425 16x16";
        assertTrue(drawn("texture " + ICON + "inactive" + place), String.join("\n", client.lastFrame()));
        MicMuteState.setMuted(true);
        assertTrue(drawn("texture " + ICON + "muted" + place));
        // A source that is always active but returns 0 samples is enough for the HUD to show
        // talking despite the mute.
        VoiceTransmit.setExternalSource(new ExternalVoiceSource() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public int readFrame(short[] out, int max, int channels) {
                return 0;
            }
        });
        assertTrue(drawn("texture " + ICON + "talking" + place), "external audio shows talking even when muted");
        VoiceTransmit.setExternalSource(null);
        MicMuteState.setMuted(false);
        // With showHud off, no line may start with the icon texture prefix at all.
        TelvaNorConfig.INSTANCE.showHud = false;
        TestHost.tick(1);
        assertFalse(client.lastFrame().stream().anyMatch(l -> l.startsWith("texture " + ICON)));
        TelvaNorConfig.INSTANCE.showHud = true;
    }

    @Test
    void worldIconsShowNoModMutedTalkingAndVolume() throws Exception {
        // Bob stands at x 3, and the world icons are expected at 3.00,0.73,0.00.
        class_745 bob = client.addPlayer("Bob", 3, 0, 0);
        String above = ".png at 3.00,0.73,0.00";
        assertTrue(drawn("world " + ICON + "novoice" + above), String.join("\n", client.lastFrame()));
        // showNoModIcon stays false for the rest of this test.
        TelvaNorConfig.INSTANCE.showNoModIcon = false;
        assertFalse(drawn("world " + ICON + "novoice" + above));

        GameServer.Peer peer = server.openSession(bob.method_5667(), "Bob");
        until("Bob has the mod", 2000, () -> RoseNet.hasMod(bob.method_5667()));
        // A player who has the mod but is not talking gets no world drawing of any kind.
        assertFalse(client.lastFrame().stream().anyMatch(l -> l.startsWith("world ")), "silent modded player: no icon");
        peer.sendVoice(0, (byte) 1, new byte[0]);
        until("talking icon", 2000, () -> drawn("world " + ICON + "talking" + above));
        PlayerVolumeManager.setVolumePercent(bob.method_5667(), 150);
        // Setting Bob's volume to 150 draws the text "150%" at the same spot as the icon.
        assertTrue(drawn("world text \"150%\" at 3.00,0.73,0.00"), String.join("\n", client.lastFrame()));
        PlayerVolumeManager.toggleMute(bob.method_5667());
        assertTrue(drawn("world " + ICON + "muted" + above));
        // An invisible player gets no icon. Turning showIcons off hides even the muted icon.
        bob.setInvisible(true);
        assertFalse(drawn("world " + ICON + "muted" + above));
        bob.setInvisible(false);
        TelvaNorConfig.INSTANCE.showIcons = false;
        assertFalse(drawn("world " + ICON + "muted" + above));
    }
}
