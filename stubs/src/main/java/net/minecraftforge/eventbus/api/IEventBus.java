// Stand-in for Forge 43 (net.minecraftforge), a plain stand-in written for this project.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** An event bus: handlers are registered, events are posted to them. */
public interface IEventBus {
    /**
     * A Class registers its static @SubscribeEvent methods; any other object registers its
     * instance @SubscribeEvent methods.
     */
    void register(Object target);

    /** Adds a listener for the event type the consumer takes. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Posts the event to every matching listener; true when the event ends up cancelled. */
    boolean post(Event event);
}
