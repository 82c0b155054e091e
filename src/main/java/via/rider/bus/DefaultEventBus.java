/*
 * Adapts the app's EventBus interface onto a greenrobot EventBus instance, which is either passed
 * in or built with no-subscriber logging and events turned off. Register and unregister first
 * check isRegistered, so repeated calls do nothing. Posts, sticky posts and sticky lookups go
 * straight through; postError is posted sticky and publish is posted as a plain event.
 */
package via.rider.bus;

/**
 * Event bus backed by greenrobot's EventBus. A subscriber registered twice stays registered once,
 * and unregistering one that is not registered does nothing.
 */
public class DefaultEventBus implements EventBus {

    private final org.greenrobot.eventbus.EventBus bus;

    public DefaultEventBus() {
        // If an event has no subscriber, this bus neither logs it nor posts a NoSubscriberEvent in
        // its place.
        this(org.greenrobot.eventbus.EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .build());
    }

    public DefaultEventBus(org.greenrobot.eventbus.EventBus bus) {
        this.bus = bus;
    }

    @Override
    public void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    @Override
    public void unregister(Object subscriber) {
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    @Override
    public boolean isRegistered(Object subscriber) {
        return bus.isRegistered(subscriber);
    }

    @Override
    public void post(Object event) {
        bus.post(event);
    }

    @Override
    public void postSticky(Object event) {
        bus.postSticky(event);
    }

    @Override
    public void postError(Object errorEvent) {
        // Unlike post, the latest error of each class stays readable through getStickyEvent until
        // removeStickyEvent clears it.
        bus.postSticky(errorEvent);
    }

    @Override
    public void publish(Object data) {
        bus.post(data);
    }

    @Override
    public <T> T getStickyEvent(Class<T> eventType) {
        return bus.getStickyEvent(eventType);
    }

    @Override
    public <T> T removeStickyEvent(Class<T> eventType) {
        return bus.removeStickyEvent(eventType);
    }
}
