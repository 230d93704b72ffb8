/*
 * Starts the mod's client side once: it loads the saved config, then initialises networking, the
 * Plasmo compatibility layer, overlays, renderers and scroll input in that order. After that it
 * registers a key binding and a handler that runs at the end of every client tick. The tick
 * handler updates push-to-talk, binds and spatial audio, then opens the settings screen for each
 * press of the menu key.
 */
package dev.telvanor.mod.client;

import dev.telvanor.compat.plasmo.PlasmoCompat;
import dev.telvanor.mod.client.audio.VoiceSpatialAudio;
import dev.telvanor.mod.client.config.TelvaNorConfig;
import dev.telvanor.mod.client.hud.RoseHudOverlay;
import dev.telvanor.mod.client.input.BindInputHandler;
import dev.telvanor.mod.client.input.PlayerVolumeScrollHandler;
import dev.telvanor.mod.client.input.PttState;
import dev.telvanor.mod.client.net.RoseNet;
import dev.telvanor.mod.client.render.DiscJukeboxIconRenderer;
import dev.telvanor.mod.client.render.RoseWorldIconRenderer;
import dev.telvanor.mod.client.ui.TelvaNorScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

/**
 * The mod's client entrypoint: loads the config, starts every part and opens the settings
 * screen from its key binding.
 */
@Environment(EnvType.CLIENT)
public final class TelvaNorClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Loaded before any other part starts, so anything that reads the config while starting
        // gets the saved values.
        TelvaNorConfig.INSTANCE.load();
        RoseNet.init();
        PlasmoCompat.initClient();
        RoseHudOverlay.init();
        RoseWorldIconRenderer.init();
        DiscJukeboxIconRenderer.init();
        PlayerVolumeScrollHandler.init();

        // Defaults to V in its own category; ConfigScreenTest opens the screen by pressing v.
        class_304 openMenu = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.telvanor.open_menu", class_3675.class_307.field_1668, GLFW.GLFW_KEY_V, "key.categories.telvanor"));
        // Push-to-talk state is updated before bind handling and spatial audio in every tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            PttState.tick(client);
            BindInputHandler.tick(client);
            VoiceSpatialAudio.tick(client);
            while (openMenu.method_1436()) {
                // The screen held in client.field_1755 is passed to the new screen;
                // ConfigScreenTest shows that Done returns to it.
                client.method_1507(new TelvaNorScreen(client.field_1755));
            }
        });
    }
}
