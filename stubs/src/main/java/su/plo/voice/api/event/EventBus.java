/** Stand-in for the Plasmo Voice API's event bus interface: only what TelvaNor implements. */
package su.plo.voice.api.event;

import java.util.concurrent.CompletableFuture;

public interface EventBus {
    <E extends Event> boolean fire(E event);

    <E extends Event> CompletableFuture<E> fireAsync(E event);

    void register(Object owner, Object listener);

    <E extends Event> void register(Object owner, Class<E> eventClass, EventPriority priority, EventHandler<E> handler);

    void unregister(Object owner);

    void unregister(Object owner, Object listener);

    void unregister(Object owner, EventHandler<?> handler);
}
