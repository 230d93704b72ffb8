/** Stand-in for the Plasmo Voice client's config interface: only what TelvaNor implements. */
package su.plo.voice.api.client.config;

import su.plo.config.entry.BooleanConfigEntry;
import su.plo.config.entry.ConfigEntry;
import su.plo.config.entry.DoubleConfigEntry;

public interface ClientConfig {
    BooleanConfigEntry getDebug();

    BooleanConfigEntry getDisableCrowdin();

    BooleanConfigEntry getCheckForUpdates();

    Voice getVoice();

    Advanced getAdvanced();

    /** Voice settings. */
    interface Voice {
        BooleanConfigEntry getDisabled();

        BooleanConfigEntry getMicrophoneDisabled();

        DoubleConfigEntry getActivationThreshold();

        ConfigEntry<String> getInputDevice();

        ConfigEntry<String> getOutputDevice();

        BooleanConfigEntry getUseJavaxInput();

        DoubleConfigEntry getMicrophoneVolume();

        BooleanConfigEntry getNoiseSuppression();

        DoubleConfigEntry getVolume();

        BooleanConfigEntry getSoundOcclusion();

        BooleanConfigEntry getDirectionalSources();

        BooleanConfigEntry getHrtf();

        BooleanConfigEntry getStereoCapture();

        Volumes getVolumes();

        /** Per-source volumes: only named as a return type by TelvaNor. */
        interface Volumes {
        }
    }

    /** Advanced settings: only named as a return type by TelvaNor. */
    interface Advanced {
    }
}
