package app.events;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import crashlog.FileLogger;
import eventbus.Subscribe;

/**
 * The app's event bus (EventBus.bus): post hands an event, on the posting thread, to each method
 * annotated with Subscribe of the registered objects whose parameter type accepts the event. A
 * subscriber that throws is logged, and the event still reaches the others: every open screen is
 * registered, and the hotel map's answer to a search always throws.
 */
public final class ChatHotel {

    private final List<Object> subscribers = new ArrayList<>();

    public synchronized void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        List<Object> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(subscribers);
        }
        for (Object subscriber : snapshot) {
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (method.isAnnotationPresent(Subscribe.class) && params.length == 1
                        && params[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        FileLogger.logErrorWithThrowable("EventBus", "Exception!!!", e.getCause());
                    }
                }
            }
        }
    }
}
