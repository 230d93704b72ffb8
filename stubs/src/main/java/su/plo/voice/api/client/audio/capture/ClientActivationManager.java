/** Stand-in for the Plasmo Voice client's activation manager: only what TelvaNor implements. */
package su.plo.voice.api.client.audio.capture;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import su.plo.voice.proto.data.audio.capture.Activation;

public interface ClientActivationManager {
    Optional<ClientActivation> getParentActivation();

    ClientActivation register(ClientActivation activation);

    Collection<ClientActivation> register(Collection<Activation> activations);

    Optional<ClientActivation> getActivationById(UUID id);

    Optional<ClientActivation> getActivationByName(String name);

    Collection<ClientActivation> getActivations();

    boolean unregister(UUID id);

    void clear();
}
