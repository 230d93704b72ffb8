/*
 * Checks per-player volume through real input: xdotool scroll over a targeted player, then the
 * Players tab's mute button and slider, reading PlayerVolumeManager and LocalMuteManager after
 * each step. Each step starts from the volume the previous one left, so their order matters.
 */
package dev.telvanor;

import static dev.telvanor.TestHost.client;
import static dev.telvanor.TestHost.until;
import static dev.telvanor.TestHost.xdotool;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvanor.mod.client.audio.PlayerVolumeManager;
import dev.telvanor.mod.client.mute.LocalMuteManager;
import dev.telvanor.mod.client.ui.TelvaNorScreen;

import java.util.UUID;

import net.minecraft.class_3966;
import net.minecraft.class_4280;
import net.minecraft.class_437;
import net.minecraft.class_745;

import org.junit.jupiter.api.Test;

/** Job 9: Shift+scroll over a player, and the Players tab's slider and mute button. */
class PlayersTest {

    @Test
    void shiftScrollAndPlayersTabSetVolumeAndMute() throws Exception {
        TestHost.boot();
        class_745 bob = client.addPlayer("Bob", 3, 0, 0);
        client.addPlayer("Ann", -3, 0, 0);
        UUID id = bob.method_5667();
        client.field_1765 = new class_3966(bob);

        // X11 buttons 4 and 5 are wheel up and down; without sneaking the wheel must leave the
        // volume at 100.
        xdotool("mousemove", "200", "200", "click", "4");
        assertEquals(100, PlayerVolumeManager.getVolumePercent(id), "no Shift, no change");
        client.field_1724.setSneaking(true);
        xdotool("click", "4");
        // Each Shift+wheel notch moves 5 points: 100 goes up to 105, then two notches down give
        // 95.
        until("volume up", 2000, () -> PlayerVolumeManager.getVolumePercent(id) == 105);
        assertEquals("Bob: volume 105%", client.field_1724.lastActionBar().getString());
        xdotool("click", "5");
        xdotool("click", "5");
        until("volume down", 2000, () -> PlayerVolumeManager.getVolumePercent(id) == 95);

        client.method_1507(new TelvaNorScreen(null));
        client.field_1755.press("Players");
        class_437 tab = client.field_1755;
        class_4280<?> list = (class_4280<?>) tab.method_25396().stream().filter(c -> c instanceof class_4280).findFirst().orElseThrow();
        assertEquals(2, list.method_25340(), "other players only");
        // Bob is at index 1 though he was added before Ann, so rows are not in insertion order.
        class_4280.class_4281<?> row = list.entries().get(1);
        assertEquals("Bob", row.method_37006().getString());
        int x = row.method_73380();
        int y = row.method_73382();
        int w = row.method_25368();

        tab.click(x + w - 12, y + 11, 0);
        assertTrue(LocalMuteManager.isMuted(id));
        assertEquals(0f, PlayerVolumeManager.getGain(id));
        // Unmuting through LocalMuteManager must also clear PlayerVolumeManager's mute, so the two
        // must agree.
        LocalMuteManager.toggle(id);
        assertFalse(PlayerVolumeManager.isMuted(id));

        // The slider spans x + 32 to x + w - 28. A click a quarter of the way along must read 50,
        // and a drag 30 px past its end and below the row must stop at 200.
        int left = x + 32;
        int width = (x + w - 28) - left;
        tab.click(left + width / 4.0, y + 24, 0);
        assertEquals(50, PlayerVolumeManager.getVolumePercent(id));
        tab.drag(left + width + 30, y + 60, 0);
        tab.release(left + width + 30, y + 60, 0);
        assertEquals(200, PlayerVolumeManager.getVolumePercent(id));
        TestHost.tick(1);
        assertTrue(client.lastFrame().stream().anyMatch(l -> l.startsWith("text \"200%\"")), String.join("\n", client.lastFrame()));
        assertTrue(client.lastFrame().stream().anyMatch(l -> l.startsWith("text \"Bob\"")), "the name is drawn");
    }
}
