// Stand-in for Forge 43 (net.minecraftforge), a plain stand-in written for this project.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The plain event bus behind MinecraftForge.EVENT_BUS and each mod bus. */
public class EventBus implements IEventBus {

    /** One handler. When type is null the listener is a lambda whose event type is learned by calling it. */
    private static final class Listener {
        final Class<?> type;
        final boolean receiveCanceled;
        final Method method;
        final Object target;
        final Consumer<Object> consumer;
        final Set<Class<?>> notForMe = ConcurrentHashMap.newKeySet();

        Listener(Class<?> type, boolean receiveCanceled, Method method, Object target, Consumer<Object> consumer) {
            this.type = type;
            this.receiveCanceled = receiveCanceled;
            this.method = method;
            this.target = target;
            this.consumer = consumer;
        }
    }

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus(String name) {
        this.name = name;
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Class<?> c = cls; c != null && c != Object.class; c = isClass ? null : c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
                if (ann == null) continue;
                if (Modifier.isStatic(m.getModifiers()) != isClass) continue;
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation, but "
                            + "requires " + params.length + " arguments. Event handler methods must require a "
                            + "single argument of an Event subtype.");
                }
                m.setAccessible(true);
                listeners.add(new Listener(params[0], ann.receiveCanceled(), m, isClass ? null : target, null));
                found++;
            }
        }
        if (found == 0) {
            throw new IllegalArgumentException(cls + " has no " + (isClass ? "static" : "instance")
                    + " @SubscribeEvent methods, but register was called anyway on bus " + name);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        listeners.add(new Listener(eventTypeOf(consumer), false, null, null, (Consumer<Object>) (Consumer<?>) consumer));
    }

    /** The event type from the consumer's generic interface, or null for a lambda (decided when called). */
    private static Class<?> eventTypeOf(Object consumer) {
        for (Class<?> c = consumer.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType p && p.getRawType() == Consumer.class
                        && p.getActualTypeArguments()[0] instanceof Class<?> arg) {
                    return arg;
                }
            }
        }
        return null;
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (l.type != null && !l.type.isInstance(event)) continue;
            if (l.type == null && l.notForMe.contains(event.getClass())) continue;
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.method != null) {
                invoke(l, event);
            } else {
                callConsumer(l, event);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    private static void invoke(Listener l, Event event) {
        try {
            l.method.invoke(l.target, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A lambda listener's event type is not visible by reflection. It is called with every event;
     * a ClassCastException raised by the lambda's own cast of its argument (the top stack frame is
     * the lambda or this method, never the handler body) means the event is of another type, which
     * is remembered so that type is skipped from then on.
     */
    private void callConsumer(Listener l, Event event) {
        try {
            l.consumer.accept(event);
        } catch (ClassCastException e) {
            if (l.type == null && thrownByListenerCast(e, l.consumer)) {
                l.notForMe.add(event.getClass());
                return;
            }
            throw e;
        }
    }

    private static boolean thrownByListenerCast(ClassCastException e, Object consumer) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0) return false;
        String top = trace[0].getClassName();
        return top.equals(EventBus.class.getName()) || top.equals(consumer.getClass().getName());
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
