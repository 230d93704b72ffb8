/** Stand-in for the Plasmo Voice client's source manager interface: only what TelvaNor implements. */
package su.plo.voice.api.client.audio.source;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import su.plo.voice.proto.data.audio.source.EntitySourceInfo;
import su.plo.voice.proto.data.audio.source.PlayerSourceInfo;
import su.plo.voice.proto.data.audio.source.SelfSourceInfo;
import su.plo.voice.proto.data.audio.source.SourceInfo;

public interface ClientSourceManager {
    LoopbackSource createLoopbackSource(boolean stereo);

    Optional<ClientAudioSource<?>> getSourceById(UUID sourceId);

    Optional<ClientAudioSource<?>> getSourceById(UUID sourceId, boolean create);

    Collection<ClientAudioSource<?>> getSources();

    Collection<ClientAudioSource<?>> getSourcesByLineId(UUID lineId);

    Collection<ClientAudioSource<EntitySourceInfo>> getEntitySources(int entityId);

    Collection<ClientAudioSource<PlayerSourceInfo>> getPlayerSources(UUID playerId);

    void createOrUpdateSource(SourceInfo sourceInfo);

    void sendSourceInfoRequest(UUID sourceId, boolean create);

    void updateSelfSourceInfo(SelfSourceInfo sourceInfo);

    Optional<ClientSelfSourceInfo> getSelfSourceInfo(UUID sourceId);

    Collection<? extends ClientSelfSourceInfo> getAllSelfSourceInfos();

    void clear();
}
