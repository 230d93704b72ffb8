/** Stand-in for the Plasmo Voice client's audio source interface: only what TelvaNor implements. */
package su.plo.voice.api.client.audio.source;

import java.util.concurrent.CompletableFuture;

import su.plo.voice.api.client.audio.device.source.AlSource;
import su.plo.voice.proto.data.audio.source.SourceInfo;
import su.plo.voice.proto.packets.tcp.clientbound.SourceAudioEndPacket;
import su.plo.voice.proto.packets.udp.clientbound.SourceAudioPacket;

public interface ClientAudioSource<T extends SourceInfo> {
    T getSourceInfo();

    long getCloseTimeoutMs();

    void setCloseTimeoutMs(long closeTimeoutMs);

    AlSource getSource();

    void update(T sourceInfo);

    void process(SourceAudioPacket packet);

    void process(SourceAudioEndPacket packet);

    boolean isClosed();

    boolean isActivated();

    boolean canHear();

    CompletableFuture<Void> closeAsync();
}
