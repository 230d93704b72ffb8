/** Stand-in for the Plasmo Voice client's UDP-closed event: only its Reason enum is used by TelvaNor. */
package su.plo.voice.api.client.event.socket;

import su.plo.voice.api.event.Event;

public final class UdpClientClosedEvent implements Event {
    /** Why the UDP client closed. */
    public enum Reason {
        UNKNOWN,
        DISCONNECT,
        TIMED_OUT,
        FAILED_TO_CONNECT
    }
}
