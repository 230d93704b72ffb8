/*
 * Supplies Plasmo's ClientConfig from entries created once per instance, with no loading or
 * saving. The top-level flags start false and the nested Voice class holds the voice entries.
 * getAdvanced and Voice.getVolumes throw UnsupportedOperationException, so only the other sections
 * can be read. Each getter returns the same entry object every time, so a value set on an entry
 * stays visible to later readers of this instance and is lost with it.
 */
package dev.telvanor.compat.plasmo.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.config.entry.BooleanConfigEntry;
import su.plo.config.entry.ConfigEntry;
import su.plo.config.entry.DoubleConfigEntry;
import su.plo.voice.api.client.config.ClientConfig;

/**
 * Static in-memory config that fulfills Plasmo's {@link ClientConfig}
 * contract without persisting any values.
 */
@Environment(EnvType.CLIENT)
final class RoseClientConfigImpl implements ClientConfig {

    private final BooleanConfigEntry debug = new BooleanConfigEntry(false);
    /**
     * Backs getDisableCrowdin despite its shorter name.
     */
    private final BooleanConfigEntry crowdin = new BooleanConfigEntry(false);
    private final BooleanConfigEntry updates = new BooleanConfigEntry(false);
    private final Voice voice = new Voice();

    @Override
    public BooleanConfigEntry getDebug() {
        return debug;
    }

    @Override
    public BooleanConfigEntry getDisableCrowdin() {
        return crowdin;
    }

    @Override
    public BooleanConfigEntry getCheckForUpdates() {
        return updates;
    }

    @Override
    public Voice getVoice() {
        return voice;
    }

    @Override
    public ClientConfig.Advanced getAdvanced() {
        throw new UnsupportedOperationException();
    }

    @Environment(EnvType.CLIENT)
    static final class Voice implements ClientConfig.Voice {
        private final BooleanConfigEntry disabled = new BooleanConfigEntry(false);
        private final BooleanConfigEntry micDisabled = new BooleanConfigEntry(false);
        /**
         * Built with -30.0, -60.0 and 0.0, so the starting value lies between the other two.
         */
        private final DoubleConfigEntry activationThreshold = new DoubleConfigEntry(-30.0, -60.0, 0.0);
        private final ConfigEntry<String> inputDevice = new ConfigEntry<>("");
        private final ConfigEntry<String> outputDevice = new ConfigEntry<>("");
        private final BooleanConfigEntry javaxInput = new BooleanConfigEntry(false);
        /**
         * Both volume entries start at 1.0, with 0.0 and 2.0 as their other arguments.
         */
        private final DoubleConfigEntry micVolume = new DoubleConfigEntry(1.0, 0.0, 2.0);
        /**
         * Noise suppression is the only Voice flag that starts true.
         */
        private final BooleanConfigEntry noiseSuppression = new BooleanConfigEntry(true);
        private final DoubleConfigEntry volume = new DoubleConfigEntry(1.0, 0.0, 2.0);
        private final BooleanConfigEntry soundOcclusion = new BooleanConfigEntry(false);
        private final BooleanConfigEntry directional = new BooleanConfigEntry(false);
        /**
         * Starts false, in line with the output device reporting HRTF as unsupported and disabled.
         */
        private final BooleanConfigEntry hrtf = new BooleanConfigEntry(false);
        private final BooleanConfigEntry stereoCapture = new BooleanConfigEntry(false);

        @Override
        public BooleanConfigEntry getDisabled() { return disabled; }
        @Override public BooleanConfigEntry getMicrophoneDisabled() { return micDisabled; }
        @Override public DoubleConfigEntry getActivationThreshold() { return activationThreshold; }
        @Override public ConfigEntry<String> getInputDevice() { return inputDevice; }
        @Override public ConfigEntry<String> getOutputDevice() { return outputDevice; }
        @Override public BooleanConfigEntry getUseJavaxInput() { return javaxInput; }
        @Override public DoubleConfigEntry getMicrophoneVolume() { return micVolume; }
        @Override public BooleanConfigEntry getNoiseSuppression() { return noiseSuppression; }
        @Override public DoubleConfigEntry getVolume() { return volume; }
        @Override public BooleanConfigEntry getSoundOcclusion() { return soundOcclusion; }
        @Override public BooleanConfigEntry getDirectionalSources() { return directional; }
        @Override public BooleanConfigEntry getHrtf() { return hrtf; }
        @Override public BooleanConfigEntry getStereoCapture() { return stereoCapture; }
        /**
         * Callers asking for Volumes get UnsupportedOperationException rather than a value.
         */
        @Override public Volumes getVolumes() { throw new UnsupportedOperationException(); }
    }
}
