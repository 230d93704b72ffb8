/** Stand-in for the Plasmo Voice API's cancellable event interface. */
package su.plo.voice.api.event;

public interface EventCancellable extends Event {
    boolean isCancelled();

    void setCancelled(boolean cancelled);
}
