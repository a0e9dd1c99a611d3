package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Stand-in for Fabric API's Event: keeps its listeners in order; the invoker calls each. */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    /** Calls every listener, for the launcher. */
    public T invoker() {
        return invoker;
    }

    /** Drops every listener, so the launcher can start the game afresh. */
    public void clear() {
        listeners.clear();
    }
}
