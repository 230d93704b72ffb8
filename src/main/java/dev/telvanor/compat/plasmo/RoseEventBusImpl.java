/*
 * Implements the Plasmo Voice EventBus with two maps. One keeps a priority-sorted list of handler
 * entries for each event class. The other maps each registered listener or EventHandler object to
 * the entries it added. Both ways of registering, scanning public @EventSubscribe methods and
 * wrapping a functional handler, go through registerEntry so the lists stay sorted. fire looks up
 * the event's exact runtime class and runs each entry through invokeUnchecked, which applies the
 * ignoreCancelled rule. Unregistering removes entries either by listener key or by owner identity.
 */
package dev.telvanor.compat.plasmo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import su.plo.voice.api.event.Event;
import su.plo.voice.api.event.EventBus;
import su.plo.voice.api.event.EventCancellable;
import su.plo.voice.api.event.EventHandler;
import su.plo.voice.api.event.EventPriority;
import su.plo.voice.api.event.EventSubscribe;

public final class RoseEventBusImpl implements EventBus {
    /**
     * Keyed by the exact event class a handler declared. fire looks up event.getClass(), so a
     * handler registered for a supertype or interface is never reached by a subclass event.
     */
    private final Map<Class<?>, List<HandlerEntry<?>>> handlers = new ConcurrentHashMap<>();
    /**
     * Keyed by the listener object or EventHandler instance, not by owner, so one object's entries
     * can be found and removed together.
     */
    private final Map<Object, List<HandlerEntry<?>>> ownerHandlers = new ConcurrentHashMap<>();

    @Override
    public <E extends Event> boolean fire(E event) {
        if (event == null) {
            return false;
        }

        List<HandlerEntry<?>> list = handlers.get(event.getClass());
        if (list == null || list.isEmpty()) {
            return false;
        }

        // Becomes true only if at least one entry actually runs. If every entry skips an
        // already-cancelled event, fire returns false even though handlers exist.
        boolean handled = false;
        // Iterates a copy, so handlers that register or unregister during dispatch only affect
        // later fires. An exception from any handler stops the loop and reaches the caller.
        for (HandlerEntry<?> entry : new ArrayList<>(list)) {
            // Once an event is cancelled, only handlers with ignoreCancelled false still run.
            if (invokeUnchecked(entry, event)) {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public <E extends Event> CompletableFuture<E> fireAsync(E event) {
        // Runs on the common ForkJoinPool and completes with the same event object, so callers can
        // read state the handlers set. A handler exception completes the future exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            fire(event);
            return event;
        });
    }

    @Override
    public void register(Object owner, Object listener) {
        // Clearing the listener's earlier entries first means registering the same listener twice
        // does not make its methods run twice.
        unregister(owner, listener);

        List<HandlerEntry<?>> added = new ArrayList<>();
        // getMethods returns only public methods, inherited ones included. Methods that do not
        // take exactly one parameter, or whose parameter is not an Event type, are skipped
        // silently.
        for (Method method : listener.getClass().getMethods()) {
            EventSubscribe sub = method.getAnnotation(EventSubscribe.class);
            if (sub == null) continue;
            if (method.getParameterCount() != 1) continue;
            Class<?> param = method.getParameterTypes()[0];
            if (!Event.class.isAssignableFrom(param)) continue;

            @SuppressWarnings("unchecked")
            Class<Event> eventType = (Class<Event>) param;

            HandlerEntry<Event> entry = new HandlerEntry<>(owner, listener, method, eventType, sub.priority(), sub.ignoreCancelled());
            registerEntry(entry);
            added.add(entry);
        }

        ownerHandlers.computeIfAbsent(listener, k -> new CopyOnWriteArrayList<>()).addAll(added);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public <E extends Event> void register(Object owner, Class<E> eventClass, EventPriority priority, EventHandler<E> handler) {
        // Functional handlers are always built with ignoreCancelled false, so they still run after
        // the event is cancelled.
        HandlerEntry<E> entry = new HandlerEntry<>(owner, handler, eventClass, priority, false);
        registerEntry((HandlerEntry) entry);
        ownerHandlers.computeIfAbsent(handler, k -> new CopyOnWriteArrayList<>()).add(entry);
    }

    @Override
    public void unregister(Object owner) {
        for (List<HandlerEntry<?>> list : ownerHandlers.values()) {
            list.removeIf(e -> e.owner == owner);
        }
        handlers.values().forEach(entries -> entries.removeIf(e -> e.owner == owner));
    }

    @Override
    public void unregister(Object owner, Object listener) {
        // Looks up by listener alone and ignores the owner argument, so this removes the
        // listener's entries whichever owner registered them.
        List<HandlerEntry<?>> owned = ownerHandlers.remove(listener);
        if (owned == null) {
            return;
        }
        for (HandlerEntry<?> entry : owned) {
            List<HandlerEntry<?>> list = handlers.get(entry.eventType);
            if (list != null) {
                list.remove(entry);
            }
        }
    }

    @Override
    public void unregister(Object owner, EventHandler<?> handler) {
        unregister(owner, (Object) handler);
    }

    private <E extends Event> void registerEntry(HandlerEntry<E> entry) {
        // Sorting after every add keeps higher EventPriority ordinals first, and the stable sort
        // keeps registration order among equal priorities. Example: adding ordinals 1, 3, 1 gives
        // 3, 1, 1, with the two 1s in the order they were added.
        handlers.computeIfAbsent(entry.eventType, k -> new CopyOnWriteArrayList<>()).add(entry);
        handlers.get(entry.eventType).sort(Comparator.comparingInt((HandlerEntry<?> h) -> h.priority.ordinal()).reversed());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static boolean invokeUnchecked(HandlerEntry<?> entry, Event event) {
        // Skips the call and reports false only when the entry asked to ignore cancelled events
        // and this cancellable event is already cancelled.
        if (entry.ignoreCancelled && event instanceof EventCancellable cancellable && cancellable.isCancelled()) {
            return false;
        }

        try {
            if (entry.method != null) {
                entry.method.invoke(entry.listener, event);
            } else if (entry.handler != null) {
                ((EventHandler) entry.handler).execute(event);
            }
            return true;
        } catch (ReflectiveOperationException e) {
            // An exception thrown inside an annotated method arrives as InvocationTargetException,
            // a ReflectiveOperationException, and is rethrown wrapped. Exceptions from functional
            // handlers are not caught here.
            throw new RuntimeException("Failed to invoke Plasmo Voice event handler", e);
        }
    }

    private static final class HandlerEntry<E extends Event> {
        private final Object owner;
        private final Object listener;
        private final Method method;
        private final EventHandler<E> handler;
        private final Class<E> eventType;
        private final EventPriority priority;
        private final boolean ignoreCancelled;

        HandlerEntry(Object owner, Object listener, Method method, Class<E> eventType, EventPriority priority, boolean ignoreCancelled) {
            this.owner = owner;
            this.listener = listener;
            this.method = method;
            this.handler = null;
            this.eventType = eventType;
            this.priority = priority;
            this.ignoreCancelled = ignoreCancelled;
        }

        HandlerEntry(Object owner, EventHandler<E> handler, Class<E> eventType, EventPriority priority, boolean ignoreCancelled) {
            this.owner = owner;
            this.listener = handler;
            this.method = null;
            this.handler = handler;
            this.eventType = eventType;
            this.priority = priority;
            this.ignoreCancelled = ignoreCancelled;
        }
    }
}
