package via.rider.bus;

/**
 * The app's event bus. Subscribers mark their handlers with
 * {@link org.greenrobot.eventbus.Subscribe}; {@link DefaultEventBus} hands everything on to a
 * greenrobot bus.
 */
public interface EventBus {

    void register(Object subscriber);

    void unregister(Object subscriber);

    boolean isRegistered(Object subscriber);

    /**
     * Delivers the event to the subscribers registered now.
     */
    void post(Object event);

    /**
     * Delivers the event and keeps it as the latest one of its class, for {@link #getStickyEvent}
     * and for subscribers registered later.
     */
    void postSticky(Object event);

    /**
     * Posts an error event. Errors are kept sticky, so a screen that comes up later can still read
     * them with {@link #getStickyEvent}.
     */
    void postError(Object errorEvent);

    /**
     * Publishes a piece of data (a response, a model object) to the subscribers of its class.
     */
    void publish(Object data);

    <T> T getStickyEvent(Class<T> eventType);

    <T> T removeStickyEvent(Class<T> eventType);
}
