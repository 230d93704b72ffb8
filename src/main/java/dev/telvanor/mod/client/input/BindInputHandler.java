package dev.telvanor.mod.client.input;

import dev.telvanor.mod.client.config.TelvaNorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Polls the configured mic-mute bind (keyboard or mouse) and toggles on press.
 */
@Environment(EnvType.CLIENT)
public final class BindInputHandler {
    private static boolean micMuteWasDown;

    private BindInputHandler() {
    }

    public static void tick(class_310 client) {
        // Clearing the held state here means a bind already down when a window appears counts as a
        // new press.
        if (client == null || client.method_22683() == null) {
            micMuteWasDown = false;
            return;
        }
        long handle = client.method_22683().method_4490();
        TelvaNorConfig cfg = TelvaNorConfig.INSTANCE;
        if (cfg.micMuteBind == null) {
            micMuteWasDown = false;
            return;
        }
        boolean down = cfg.micMuteBind.isPressed(handle);
        // Toggles only on the up-to-down transition, so holding the bind across ticks flips the
        // mute once.
        if (down && !micMuteWasDown) {
            MicMuteState.toggle();
        }
        micMuteWasDown = down;
    }

    /** Clears the held state so a key that is still down does not immediately toggle. */
    public static void reset() {
        micMuteWasDown = false;
    }
}
