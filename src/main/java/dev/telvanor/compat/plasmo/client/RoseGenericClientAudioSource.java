/*
 * Tracks one voice source for Plasmo: the latest SourceInfo, an activation flag and a close flag,
 * bound to a RoseAlSourceStub that the output device provides for the source UUID. update and
 * apply store the info and move the AL source; audio packets set activated and refresh the
 * position, and end packets clear activated. Static sources take their stored position, entity
 * sources are looked up again through class_310 on each refresh, and other info types leave the
 * position as it was. Closing only sets flags here and does not close the shared AL source.
 */
package dev.telvanor.compat.plasmo.client;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;

import su.plo.slib.api.position.Pos3d;
import su.plo.voice.api.client.audio.device.source.AlSource;
import su.plo.voice.api.client.audio.source.ClientAudioSource;
import su.plo.voice.proto.data.audio.source.EntitySourceInfo;
import su.plo.voice.proto.data.audio.source.SourceInfo;
import su.plo.voice.proto.data.audio.source.StaticSourceInfo;
import su.plo.voice.proto.packets.tcp.clientbound.SourceAudioEndPacket;
import su.plo.voice.proto.packets.udp.clientbound.SourceAudioPacket;

@Environment(EnvType.CLIENT)
final class RoseGenericClientAudioSource implements ClientAudioSource<SourceInfo> {

    private final UUID sourceId;
    private final RoseAlOutputDeviceStub outputDevice;
    private final RoseAlSourceStub alSource;
    private SourceInfo sourceInfo;
    /**
     * Stored and returned, but never passed on to the AL source.
     */
    private long closeTimeoutMs = 5_000L;
    private boolean closed;
    private boolean activated;

    RoseGenericClientAudioSource(UUID sourceId, RoseAlOutputDeviceStub outputDevice) {
        this.sourceId = sourceId;
        this.outputDevice = outputDevice;
        // Reuses the device's entry for this UUID, so two sources built for the same UUID share
        // one AL source while it stays in the map.
        this.alSource = outputDevice.sourceForPlayer(sourceId);
    }

    void apply(SourceInfo info) {
        // Null info is ignored, keeping the previous info and position.
        if (info == null) return;
        this.sourceInfo = info;
        updatePosition();
    }

    private void updatePosition() {
        SourceInfo info = sourceInfo;
        if (info instanceof StaticSourceInfo staticInfo) {
            Pos3d pos = staticInfo.getPosition();
            // A static source with no position keeps whatever position the AL source already had.
            if (pos != null) {
                alSource.setWorldPosition(pos.getX(), pos.getY(), pos.getZ());
            }
        } else if (info instanceof EntitySourceInfo entityInfo) {
            // entity sources follow the entity's eye position
            class_310 mc = class_310.method_1551();
            // When field_1687 is null, or no entity matches the id, the position is left
            // unchanged.
            if (mc.field_1687 != null) {
                class_1297 entity = mc.field_1687.method_8469(entityInfo.getEntityId());
                if (entity != null) {
                    class_243 pos = entity.method_73189();
                    // The y value is raised by the result of method_18381 on method_18376; x and z
                    // are used as method_73189 returns them.
                    alSource.setWorldPosition(pos.field_1352, pos.field_1351 + entity.method_18381(entity.method_18376()), pos.field_1350);
                }
            }
        }
    }

    @Override
    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    @Override
    public long getCloseTimeoutMs() {
        return closeTimeoutMs;
    }

    @Override
    public void setCloseTimeoutMs(long closeTimeoutMs) {
        this.closeTimeoutMs = closeTimeoutMs;
    }

    @Override
    public AlSource getSource() {
        return alSource;
    }

    @Override
    public void update(SourceInfo sourceInfo) {
        apply(sourceInfo);
    }

    @Override
    public void process(SourceAudioPacket packet) {
        // Each audio packet re-reads the position, so an entity source follows its entity once per
        // packet.
        activated = true;
        updatePosition();
    }

    @Override
    public void process(SourceAudioEndPacket packet) {
        activated = false;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public boolean canHear() {
        // Depends only on the close flag, not on activated or on distance.
        return !closed;
    }

    @Override
    public CompletableFuture<Void> closeAsync() {
        // The RoseAlSourceStub is not closed by this call and stays in the device map.
        closed = true;
        activated = false;
        return CompletableFuture.completedFuture(null);
    }

    RoseAlSourceStub alSource() {
        return alSource;
    }

    UUID sourceId() {
        return sourceId;
    }
}
