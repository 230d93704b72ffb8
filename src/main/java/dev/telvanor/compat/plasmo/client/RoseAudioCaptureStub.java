/*
 * Satisfies Plasmo's AudioCapture with fixed answers: every Optional getter is empty, initialize,
 * start and stop do nothing, and the capture reports itself active and never server-muted.
 */
package dev.telvanor.compat.plasmo.client;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.voice.api.audio.codec.AudioEncoder;
import su.plo.voice.api.client.audio.capture.AudioCapture;
import su.plo.voice.api.client.audio.device.InputDevice;
import su.plo.voice.api.client.connection.ServerInfo;
import su.plo.voice.api.encryption.Encryption;

/**
 * No-op capture stand-in with no encoders, encryption or device.
 */
@Environment(EnvType.CLIENT)
public final class RoseAudioCaptureStub implements AudioCapture {

    @Override
    public Optional<AudioEncoder> getDefaultMonoEncoder() {
        // No encoder is offered, so callers have to handle an empty Optional here and in the
        // stereo getter.
        return Optional.empty();
    }

    @Override
    public Optional<AudioEncoder> getDefaultStereoEncoder() {
        return Optional.empty();
    }

    @Override
    public Optional<Encryption> getEncryption() {
        return Optional.empty();
    }

    @Override
    public Optional<InputDevice> getDevice() {
        return Optional.empty();
    }

    @Override
    public void initialize(ServerInfo serverInfo) {
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isActive() {
        // Stays true whatever start and stop are called, since neither changes any state.
        return true;
    }

    @Override
    public boolean isServerMuted() {
        return false;
    }
}
