/*
 * Holds the client settings as one shared instance whose public fields are written to and read
 * from telvanor.json in the config directory with Gson. load parses the file into a second object
 * and copies its fields onto INSTANCE, repairing nulls and clamping numbers, while save serializes
 * the whole instance with pretty printing. The input and icon code read the binds, activation mode
 * and display flags directly from INSTANCE.
 */
package dev.telvanor.mod.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.lwjgl.glfw.GLFW;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class TelvaNorConfig {
    public static final TelvaNorConfig INSTANCE = new TelvaNorConfig();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("telvanor.json");

    public boolean showIcons = true;
    public boolean showHud = true;
    /** Show the mic icon only while someone is actually talking. */
    public boolean micIconOnlyWhenTalking = true;
    /** When the receiver-side mod is absent, whether to draw {@code NO_VOICE} for that player. */
    public boolean showNoModIcon = true;
    public boolean showVolumeIndicator = true;

    /**
     * Decides whether PttState polls the push-to-talk bind (PTT) or LocalVoiceUiState uses
     * detected local talking (VOICE).
     */
    public ActivationMode activationMode = ActivationMode.PTT;

    /**
     * Kept so files that stored a bare key code can be migrated into pttBind by load.
     */
    @Deprecated
    public int pttKey = GLFW.GLFW_KEY_LEFT_CONTROL;

    /** Push-to-talk (default LCtrl). Supports keyboard and mouse. */
    public RoseInputBind pttBind = RoseInputBind.key(GLFW.GLFW_KEY_LEFT_CONTROL);

    /** Toggle microphone mute / unmute. */
    public RoseInputBind micMuteBind = RoseInputBind.key(GLFW.GLFW_KEY_M);

    /** Capture device name, or {@code DEFAULT}. */
    public String microphone = "DEFAULT";

    public boolean noiseSuppression = true;

    /** Noise suppression strength, up to 100. */
    public int noiseSuppressionStrength = 65;

    public boolean backgroundNoiseMute = true;

    /** Background noise gate strength, up to 100. Default {@code 75}. */
    public int backgroundNoiseStrength = 75;

    public int voiceRadius = 32;

    /** Disc playback volume in percent, {@code 0..200}. */
    public int discVolume = 100;

    /** Distance falloff for others' voice. */
    public boolean distanceAttenuation = true;

    private TelvaNorConfig() {
    }

    public void load() {
        // With no file yet, the defaults are written out so that a file exists for later edits.
        if (!Files.exists(FILE)) {
            save();
            return;
        }
        try {
            String json = Files.readString(FILE, StandardCharsets.UTF_8);
            TelvaNorConfig loaded = GSON.fromJson(json, TelvaNorConfig.class);
            // Gson yields null for empty content, and the current values are then kept unchanged.
            if (loaded == null) {
                return;
            }
            this.showIcons = loaded.showIcons;
            this.showHud = loaded.showHud;
            // Fields guarded by json.contains are copied only when their key name appears
            // somewhere in the file text, so a file written before the setting existed keeps the
            // in-memory value.
            if (json.contains("micIconOnlyWhenTalking")) {
                this.micIconOnlyWhenTalking = loaded.micIconOnlyWhenTalking;
            }
            if (json.contains("showNoModIcon")) {
                this.showNoModIcon = loaded.showNoModIcon;
            }
            if (json.contains("showVolumeIndicator")) {
                this.showVolumeIndicator = loaded.showVolumeIndicator;
            }
            this.activationMode = loaded.activationMode == null ? ActivationMode.PTT : loaded.activationMode;
            // An explicit pttBind wins; otherwise a nonzero legacy pttKey such as GLFW_KEY_M
            // becomes RoseInputBind.key(GLFW_KEY_M).
            if (loaded.pttBind != null && json.contains("pttBind")) {
                this.pttBind = loaded.pttBind;
            } else if (loaded.pttKey != 0) {
                this.pttBind = RoseInputBind.key(loaded.pttKey);
            }
            if (loaded.micMuteBind != null) {
                this.micMuteBind = loaded.micMuteBind;
            } else {
                this.micMuteBind = RoseInputBind.key(GLFW.GLFW_KEY_M);
            }
            this.microphone = loaded.microphone == null || loaded.microphone.isBlank() ? "DEFAULT" : loaded.microphone;
            this.noiseSuppression = loaded.noiseSuppression;
            if (json.contains("noiseSuppressionStrength")) {
                // Zero or negative restores 65 and values above 100 are capped, so 0 gives 65, 40
                // stays 40 and 150 gives 100.
                this.noiseSuppressionStrength = loaded.noiseSuppressionStrength <= 0 ? 65 : Math.min(100, loaded.noiseSuppressionStrength);
            }
            this.backgroundNoiseMute = loaded.backgroundNoiseMute;
            // Same repair as the suppression strength, but with default 75, and applied whether or
            // not the key is present.
            this.backgroundNoiseStrength = loaded.backgroundNoiseStrength <= 0 ? 75 : Math.min(100, loaded.backgroundNoiseStrength);
            if (json.contains("voiceRadius")) {
                // The radius is capped at 32: 0 gives 32, 20 stays 20 and 50 gives 32.
                this.voiceRadius = loaded.voiceRadius <= 0 ? 32 : Math.min(32, loaded.voiceRadius);
            }
            if (json.contains("discVolume")) {
                // Clamped into 0..200, so -10 gives 0 and 250 gives 200.
                this.discVolume = Math.max(0, Math.min(200, loaded.discVolume));
            }
            if (json.contains("distanceAttenuation")) {
                this.distanceAttenuation = loaded.distanceAttenuation;
            }
        } catch (Exception e) {
            // Any read or parse failure is logged as a warning instead of being thrown to the
            // caller.
            LoggerFactory.getLogger("telvanor").warn("Could not read {}, keeping current settings: {}", FILE, e.toString());
        }
    }

    public void save() {
        try {
            Files.createDirectories(FILE.getParent());
            // Gson writes every non-static field, including the deprecated pttKey, as indented
            // JSON.
            Files.writeString(FILE, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException ignored) {
        }
    }

    @Environment(EnvType.CLIENT)
    public enum ActivationMode {
        PTT,
        VOICE
    }
}
