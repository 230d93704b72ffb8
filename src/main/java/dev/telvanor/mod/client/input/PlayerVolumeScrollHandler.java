/*
 * Intercepts GLFW scroll events for the game window and, when the checks in tryHandleScroll pass,
 * turns them into per-player volume steps through PlayerVolumeManager, showing the new percentage
 * as a message. init registers installHook for client start, installHook swaps in onScroll and
 * remembers the callback it replaced, and onScroll queues each event on the client, forwarding it
 * to that earlier callback when it is not consumed.
 */
package dev.telvanor.mod.client.input;

import dev.telvanor.mod.client.audio.PlayerVolumeManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3966;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWScrollCallbackI;

/**
 * Shift+scroll over players to adjust per-player voice volume.
 *
 * <p>Hooks the GLFW scroll callback; scrolls that are not consumed are passed on
 * to the previously installed callback.</p>
 */
@Environment(EnvType.CLIENT)
public final class PlayerVolumeScrollHandler {
    private static final int STEP = 5;
    /**
     * The scroll callback GLFW returned when onScroll was installed; when it is null, unconsumed
     * scrolls go nowhere.
     */
    private static GLFWScrollCallbackI previousCallback;

    private PlayerVolumeScrollHandler() {
    }

    public static void init() {
        ClientLifecycleEvents.CLIENT_STARTED.register(PlayerVolumeScrollHandler::installHook);
    }

    private static void installHook(class_310 client) {
        long window = client.method_22683().method_4490();
        // glfwSetScrollCallback returns the callback it replaces, which is what lets the earlier
        // scroll handling keep receiving events.
        previousCallback = GLFW.glfwSetScrollCallback(window, PlayerVolumeScrollHandler::onScroll);
    }

    private static void onScroll(long window, double horizontal, double vertical) {
        class_310 client = class_310.method_1551();
        if (client != null) {
            // Handling is deferred through client.execute, so the checks run on the client's task
            // runner, and the earlier callback also runs then rather than inside this GLFW
            // callback.
            client.execute(() -> {
                if (!tryHandleScroll(vertical) && previousCallback != null) {
                    previousCallback.invoke(window, horizontal, vertical);
                }
            });
        } else if (previousCallback != null) {
            previousCallback.invoke(window, horizontal, vertical);
        }
    }

    /**
     * @return {@code true} if the scroll was consumed (shift + player target)
     */
    static boolean tryHandleScroll(double vertical) {
        // Only the sign of vertical matters below, so any nonzero scroll is one step and zero is
        // passed on.
        if (vertical == 0) {
            return false;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1755 != null) {
            return false;
        }
        if (!client.field_1724.method_5715()) {
            return false;
        }
        class_1297 target = null;
        if (client.field_1765 instanceof class_3966 entityHit) {
            target = entityHit.method_17782();
        }
        if (target instanceof class_1657 player) {
            // Scrolling while targeting yourself is not consumed.
            if (player.method_5667().equals(client.field_1724.method_5667())) {
                return false;
            }
            // Each scroll moves the volume by STEP regardless of magnitude: a vertical of 1.0 adds
            // 5 and -0.5 subtracts 5.
            int delta = vertical > 0 ? STEP : -STEP;
            PlayerVolumeManager.adjust(player.method_5667(), delta);
            // The percentage is read back after adjust, so the message shows the value
            // PlayerVolumeManager actually stored.
            int vol = PlayerVolumeManager.getVolumePercent(player.method_5667());
            client.field_1724.method_7353(
                    class_2561.method_43469("text.telvanor.volume.adjusted", player.method_5477(), vol),
                    true);
            return true;
        }
        return false;
    }
}
