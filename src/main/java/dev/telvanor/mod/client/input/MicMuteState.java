/*
 * Keeps one process-wide microphone mute flag that BindInputHandler flips and the icon and
 * voice-state code read.
 */
package dev.telvanor.mod.client.input;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Local microphone mute toggle.
 */
@Environment(EnvType.CLIENT)
public final class MicMuteState {
    private static final AtomicBoolean muted = new AtomicBoolean(false);

    private MicMuteState() {
    }

    public static boolean isMuted() {
        return muted.get();
    }

    public static void setMuted(boolean value) {
        muted.set(value);
    }

    /**
     * Flips the flag; callers read the new value back with isMuted.
     */
    public static void toggle() {
        muted.set(!muted.get());
    }
}
