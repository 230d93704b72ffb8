/*
 * Tracks whether the push-to-talk bind is held; each tick call recomputes the value, and
 * LocalVoiceUiState reads it through isDown.
 */
package dev.telvanor.mod.client.input;

import dev.telvanor.mod.client.config.TelvaNorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Push-to-talk key state for the local uplink gate.
 */
@Environment(EnvType.CLIENT)
public final class PttState {
    /**
     * volatile so that a value written by tick is visible to readers on other threads.
     */
    private static volatile boolean down;

    private PttState() {
    }

    public static boolean isDown() {
        return down;
    }

    public static void tick(class_310 client) {
        // Without a window, outside PTT mode, or with a missing bind or a code of zero or below,
        // down is forced false so an earlier press does not stay latched.
        if (client == null || client.method_22683() == null) {
            down = false;
            return;
        }
        if (TelvaNorConfig.INSTANCE.activationMode != TelvaNorConfig.ActivationMode.PTT) {
            down = false;
            return;
        }
        TelvaNorConfig cfg = TelvaNorConfig.INSTANCE;
        if (cfg.pttBind == null || cfg.pttBind.code <= 0) {
            down = false;
            return;
        }
        down = cfg.pttBind.isPressed(client.method_22683().method_4490());
    }
}
