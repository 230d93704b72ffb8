/*
 * Boots with telvanor_soundpad listed in telvanor.mods and opens the screen with the v key. It
 * checks the Sound Pad row's layout, its open action and its key capture. It then clears the
 * property and checks that the row and the open call both go away.
 */
package dev.telvanor;

import static dev.telvanor.TestHost.client;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvanor.mod.client.config.RoseInputBind;
import dev.telvanor.mod.client.integration.TelvaNorIntegrations;
import dev.telvanor.soundpad.TelvaNorSoundPadHooks;

import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 18: with Sound Pad present the General tab opens its menu and captures its bind; without it, no row. */
class SoundPadTest {

    /**
     * Read on every use, since pressing buttons replaces or closes the current screen.
     */
    private static class_437 s() {
        return client.field_1755;
    }

    @Test
    void soundPadRowOpensMenuAndCapturesBindAndIsGoneWithoutTheMod() throws Exception {
        // Must be set before boot, which keeps properties that already exist.
        System.setProperty("telvanor.mods", "telvanor_soundpad");
        TestHost.boot();
        TestHost.xdotool("key", "v");
        class_339 open = s().widget("Open Sound Pad");
        assertTrue(s().widget("Done").getY() >= open.getY() + open.getHeight(), "the panel makes room for the row");
        s().press("Open Sound Pad");
        assertEquals(1, TelvaNorSoundPadHooks.openCount());

        // Snapshot of the config before the capture; binding G must leave it unchanged.
        String config = TestHost.config();
        s().press("Sound Pad key: Not bound");
        s().widget("> Press a key <");
        s().typeKey(GLFW.GLFW_KEY_G);
        RoseInputBind bind = TelvaNorSoundPadHooks.getOpenMenuBind();
        assertFalse(bind.isMouse());
        assertEquals(GLFW.GLFW_KEY_G, bind.code);
        s().widget("Sound Pad key: " + class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_G).method_27445().getString());
        assertEquals(config, TestHost.config(), "the Sound Pad bind is not TelvaNor's config");

        System.clearProperty("telvanor.mods");
        s().press("General");
        // widget throws IllegalArgumentException when no label matches, which is how the row's
        // absence is checked.
        assertThrows(IllegalArgumentException.class, () -> s().widget("Sound Pad"));
        TestHost.tick(3);
        // With the property cleared, a direct open call must leave the count at 1.
        TelvaNorIntegrations.openSoundPadMenu();
        assertEquals(1, TelvaNorSoundPadHooks.openCount());
        s().press("Done");
        assertNull(s());
    }
}
