/*
 * Implements one Plasmo voice activation with fixed distance values and a caller-supplied name and
 * proximity flag. Its only changing state is active, disabled and lastActivation: setActive drives
 * the first and third, setDisabled the second. Samples passed to process never change the result,
 * and every hotkey getter throws UnsupportedOperationException.
 */
package dev.telvanor.compat.plasmo.client;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.voice.api.audio.codec.AudioEncoder;
import su.plo.voice.api.client.audio.capture.ClientActivation;
import su.plo.voice.api.client.config.hotkey.Hotkey;
import su.plo.voice.proto.data.audio.codec.CodecInfo;

/**
 * Generic single-distance activation without hotkeys. It starts inactive
 * and is only switched through {@link #setActive(boolean)}.
 */
@Environment(EnvType.CLIENT)
final class RoseClientActivation implements ClientActivation {

    /**
     * Every instance returns this one id from getId, whatever its name.
     */
    private static final UUID PROXIMITY_ID = UUID.fromString("00000000-0000-0000-0000-000000000001");

    private final String name;
    private final boolean proximity;
    private boolean active;
    private boolean disabled;
    private long lastActivation;

    RoseClientActivation(String name, boolean proximity) {
        this.name = name;
        this.proximity = proximity;
    }

    void setActive(boolean active) {
        this.active = active;
        // The timestamp is taken only when switching to active; turning off keeps the previous
        // value, and it stays 0 until the first activation.
        if (active) lastActivation = System.currentTimeMillis();
    }

    @Override
    public UUID getId() {
        return PROXIMITY_ID;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTranslation() {
        return name;
    }

    @Override
    public String getIcon() {
        return "";
    }

    @Override
    public List<Integer> getDistances() {
        // A single option of 32, matching getDefaultDistance, getMaxDistance and getDistance; the
        // minimum of 4 lies below every listed option.
        return List.of(32);
    }

    @Override
    public int getDefaultDistance() {
        return 32;
    }

    @Override
    public int getMinDistance() {
        return 4;
    }

    @Override
    public int getMaxDistance() {
        return 32;
    }

    @Override
    public boolean isProximity() {
        return proximity;
    }

    @Override
    public boolean isTransitive() {
        return false;
    }

    @Override
    public Optional<CodecInfo> getEncoderInfo() {
        // Names the opus codec with an empty parameter map, while getMonoEncoder and
        // getStereoEncoder still return empty.
        return Optional.of(new CodecInfo("opus", Map.of()));
    }

    @Override
    public ClientActivation.Type getType() {
        return ClientActivation.Type.VOICE;
    }

    @Override
    public Hotkey getPttKey() {
        // Throws instead of returning null, so any code path that reads hotkeys from this
        // activation fails here.
        throw new UnsupportedOperationException();
    }

    @Override
    public Hotkey getToggleKey() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Hotkey getDistanceIncreaseKey() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Hotkey getDistanceDecreaseKey() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Optional<AudioEncoder> getMonoEncoder() {
        return Optional.empty();
    }

    @Override
    public Optional<AudioEncoder> getStereoEncoder() {
        return Optional.empty();
    }

    @Override
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public long getLastActivation() {
        return lastActivation;
    }

    @Override
    public int getDistance() {
        return 32;
    }

    @Override
    public ClientActivation.Result process(short[] samples, ClientActivation.Result previousResult) {
        // Hands back the previous result unchanged, so incoming samples never change the
        // activation state.
        return previousResult;
    }

    @Override
    public void reset() {
    }

    @Override
    public void cleanup() {
    }
}
