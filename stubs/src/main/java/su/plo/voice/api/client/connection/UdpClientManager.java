/** Stand-in for the Plasmo Voice client's UDP client manager interface: only what TelvaNor implements. */
package su.plo.voice.api.client.connection;

import java.util.Optional;

import su.plo.voice.api.client.event.socket.UdpClientClosedEvent;
import su.plo.voice.api.client.socket.UdpClient;

public interface UdpClientManager {
    void setClient(UdpClient client);

    void removeClient(UdpClientClosedEvent.Reason reason);

    Optional<UdpClient> getClient();

    boolean isConnected();
}
