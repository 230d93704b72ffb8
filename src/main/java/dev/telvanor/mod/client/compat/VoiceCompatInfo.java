package dev.telvanor.mod.client.compat;

import dev.telvanor.compat.plasmo.PlasmoCompat;
import dev.telvanor.mod.client.net.RoseNet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Exposes whether TelvaNor is connected, whether Plasmo compat is ready, and whether the optional Sound Pad is installed.
 */
@Environment(EnvType.CLIENT)
public final class VoiceCompatInfo {
    /**
     * Every query here forwards to another component; this class keeps no state of its own.
     */
    private VoiceCompatInfo() {
    }

    public static boolean isTelvaNorConnected() {
        return RoseNet.isVoiceConnected();
    }

    /** @return whether the Plasmo compat bridge is ready */
    public static boolean isPlasmoApiReady() {
        return PlasmoCompat.isReady();
    }

    /** Number of loaded Plasmo add-ons. */
    public static int loadedPlasmoAddonCount() {
        return PlasmoCompat.loadedAddonCount();
    }

    public static boolean isSoundPadInstalled() {
        // Checks only that the Sound Pad mod id is loaded, not whether it is active or connected.
        return FabricLoader.getInstance().isModLoaded("telvanor_soundpad");
    }
}
