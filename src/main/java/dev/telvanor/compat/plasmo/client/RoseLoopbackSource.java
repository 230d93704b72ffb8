/*
 * Adapts the loopback source API to one AL source stub taken from the shared output device, keyed
 * by a fresh random UUID rather than a player id. Written samples go straight to that stub, with
 * the stereo flag fixed at construction. Closing sets the local flag and closes the stub
 * asynchronously, while initialize and volume binding do nothing.
 */
package dev.telvanor.compat.plasmo.client;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.config.entry.DoubleConfigEntry;
import su.plo.voice.api.client.audio.device.DeviceException;
import su.plo.voice.api.client.audio.device.source.AlSource;
import su.plo.voice.api.client.audio.source.LoopbackSource;

@Environment(EnvType.CLIENT)
final class RoseLoopbackSource implements LoopbackSource {
    private final RoseAlOutputDeviceStub device;
    private final boolean stereo;
    private final RoseAlSourceStub source;
    private boolean closed;

    RoseLoopbackSource(RoseAlOutputDeviceStub device, boolean stereo) {
        this.device = device;
        this.stereo = stereo;
        // The key is random, so the stub is not tied to any player's id on the device.
        this.source = device.sourceForPlayer(UUID.randomUUID());
    }

    @Override
    public void initialize(boolean hrtf) throws DeviceException {}

    @Override
    public void close() {
        // The flag is set before the stub closes, so isClosed reports true even while the stub's
        // close is still pending.
        closed = true;
        source.closeAsync();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void write(short[] samples) {
        source.write(samples, stereo);
    }

    @Override
    public boolean isStereo() {
        return stereo;
    }

    @Override
    public void setVolumeEntry(DoubleConfigEntry volumeEntry) {}

    @Override
    public Optional<AlSource> getSource() {
        return Optional.of(source);
    }
}
