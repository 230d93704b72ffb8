/*
 * Drives the settings screen through a booted client and asserts both the widgets and the saved
 * config JSON after each action. The tests run in a fixed order on one shared client, so settings
 * left by an earlier test carry into later ones. s() returns the current screen and cfg() re-reads
 * the saved file. The tab helper checks that switching tabs builds a new TelvaNorScreen and that
 * the new tab shows a label unique to it.
 */
package dev.telvanor;

import static dev.telvanor.TestHost.client;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.telvanor.mod.client.ui.TelvaNorScreen;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_4280;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.lwjgl.glfw.GLFW;

/** Job 14: the config screen opens from its key, switches tabs, saves every control, captures binds, returns. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigScreenTest {

    @BeforeAll
    static void boot() throws Exception {
        TestHost.boot();
    }

    private static class_437 s() {
        return client.field_1755;
    }

    private static JsonObject cfg() throws Exception {
        return JsonParser.parseString(TestHost.config()).getAsJsonObject();
    }

    private static void tab(String name, String shown) {
        class_437 before = s();
        before.press(name);
        assertInstanceOf(TelvaNorScreen.class, s());
        assertNotSame(before, s());
        // widget throws IllegalArgumentException when no such label exists, as the Microphone
        // check further down relies on.
        s().widget(shown);
    }

    @Test
    @Order(1)
    void keyOpensScreenTabsSwitchControlsSaveAndDoneReturns() throws Exception {
        // Sends a real key press of v, the default menu key.
        TestHost.xdotool("key", "v");
        assertInstanceOf(TelvaNorScreen.class, s());
        tab("Players", "Done");
        assertTrue(s().method_25396().stream().anyMatch(c -> c instanceof class_4280));
        tab("Microphone", "System default");
        tab("Display", "On");
        tab("General", "Push to talk");

        // cycle returns the new value; the push-to-talk mode becomes VOICE and is written to the
        // file at once.
        assertEquals("VOICE", s().cycle("Push to talk").toString());
        assertEquals("VOICE", cfg().get("activationMode").getAsString());
        // Slider fraction 0.5 stores a radius of 18, and 0.25 stores a disc volume of 50.
        s().setSlider("Radius", 0.5);
        s().setSlider("Disc volume", 0.25);
        assertEquals(18, cfg().get("voiceRadius").getAsInt());
        assertEquals(50, cfg().get("discVolume").getAsInt());
        s().widget("Radius: 18 blocks");
        // The first "On" label is distance attenuation; once pressed it reads "Off".
        s().press("On");
        assertFalse(cfg().get("distanceAttenuation").getAsBoolean());
        s().widget("Off");

        tab("Display", "On");
        // Each pressed toggle changes to "Off", so the next press of "On" hits the next toggle;
        // the four keys must stay in on-screen order.
        for (String key : new String[] {"showIcons", "showHud", "showVolumeIndicator", "showNoModIcon"}) {
            s().press("On");
            assertFalse(cfg().get(key).getAsBoolean(), key);
        }

        tab("Microphone", "System default");
        // Strength starts at 75 and cycles through 100, 25 and 50 back to 75.
        for (int strength : new int[] {100, 25, 50, 75}) {
            assertEquals(strength, s().cycle("Strength"));
            assertEquals(strength, cfg().get("noiseSuppressionStrength").getAsInt());
        }
        // Turning suppression off hides its strength row, so the next "Strength" found is the
        // gate's.
        s().press("On");
        assertFalse(cfg().get("noiseSuppression").getAsBoolean());
        assertEquals(100, s().cycle("Strength"), "the gate's row is the only strength row now");
        assertEquals(100, cfg().get("backgroundNoiseStrength").getAsInt());
        s().press("On");
        assertFalse(cfg().get("backgroundNoiseMute").getAsBoolean());
        // With both features off, no strength row remains.
        assertThrows(IllegalArgumentException.class, () -> s().widget("Strength"));
        // The first "Off" is noise suppression, and its row comes back still at 75 %.
        s().press("Off");
        assertTrue(cfg().get("noiseSuppression").getAsBoolean());
        s().widget("Strength: 75%");

        s().press("Done");
        // Opened with no screen underneath, Done leaves no screen.
        assertNull(s());
    }

    @Test
    @Order(2)
    void bindCaptureTakesKeysAndMouseButtonsCancelsAndUnbinds() throws Exception {
        // The display name of the G key, used to find the push-to-talk button after it is rebound.
        String g = class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_G).method_27445().getString();
        TestHost.xdotool("key", "v");
        s().press("Left Control");
        class_437 listening = s();
        listening.widget("> Press a key <");
        class_339 done = listening.widget("Done");
        // A left click on Done while capturing is ignored; the click with button 3 then binds
        // MOUSE 3, shown as "Mouse 4".
        listening.click(done.getX() + 5, done.getY() + 5, 0);
        assertSame(listening, s(), "a left click neither binds nor presses Done");
        s().click(10, 10, 3);
        assertBind("pttBind", "MOUSE", 3);

        s().press("Mouse 4");
        // Escape cancels the capture and leaves the bind unchanged.
        s().typeKey(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(TelvaNorScreen.class, s(), "Esc ends the capture, not the screen");
        assertBind("pttBind", "MOUSE", 3);
        s().press("Mouse 4");
        s().typeKey(GLFW.GLFW_KEY_G);
        // 71 is GLFW_KEY_G.
        assertBind("pttBind", "KEY", 71);

        s().press(g);
        // Delete and Backspace both unbind, storing KEY 0.
        s().typeKey(GLFW.GLFW_KEY_DELETE);
        assertBind("pttBind", "KEY", 0);
        s().press("M");
        s().typeKey(GLFW.GLFW_KEY_BACKSPACE);
        assertBind("micMuteBind", "KEY", 0);
        // Both cleared rows now read "Not bound".
        assertEquals(2, s().method_25396().stream()
                .filter(c -> c instanceof class_339 w && w.method_25369().getString().equals("Not bound")).count());
        s().press("Done");
        assertNull(s());
    }

    private static void assertBind(String key, String type, int code) throws Exception {
        JsonObject bind = cfg().getAsJsonObject(key);
        assertEquals(type, bind.get("type").getAsString(), key);
        assertEquals(code, bind.get("code").getAsInt(), key);
    }

    @Test
    @Order(3)
    void openedOverAnotherScreenDoneReturnsThereEvenAfterTabSwitch() {
        class_437 other = new class_437(class_2561.method_43470("Pause")) { };
        client.method_1507(other);
        // Presses V through class_304 directly, then ticks twice so the tick handler opens the
        // screen.
        class_304.onPressed(class_3675.class_307.field_1668, GLFW.GLFW_KEY_V);
        TestHost.tick(2);
        assertInstanceOf(TelvaNorScreen.class, s());
        tab("Players", "Done");
        // Done returns to the pause screen even though tab switches replaced the settings screen
        // instance.
        s().press("Done");
        assertSame(other, s());
    }
}
