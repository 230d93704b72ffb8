package dev.telvanor.mod.client.integration;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Entry points into optional mod integrations. Each gate checks {@link FabricLoader}
 * before touching the other mod's classes, so its absence is a safe no-op rather
 * than a {@code NoClassDefFoundError}.
 */
@Environment(EnvType.CLIENT)
public final class TelvaNorIntegrations {

    /**
     * Static entry points only; never instantiated.
     */
    private TelvaNorIntegrations() {}

    /** Whether the Sound Pad mod is installed and available. */
    public static boolean hasSoundPad() {
        return FabricLoader.getInstance().isModLoaded("telvanor_soundpad");
    }

    /** Opens the Sound Pad menu; no-op when Sound Pad is absent. */
    public static void openSoundPadMenu() {
        // Checked first so the hooks class is never looked up when Sound Pad is not loaded.
        if (!hasSoundPad()) return;
        try {
            // Found by name so this class loads without Sound Pad present; a missing class or
            // method is silently ignored.
            Class.forName("dev.telvanor.soundpad.TelvaNorSoundPadHooks")
                    .getMethod("openMenu")
                    .invoke(null);
        } catch (ReflectiveOperationException ignored) {}
    }
}
