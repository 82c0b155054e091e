package via.rider.eventbus.event;

/**
 * No driver is available for the ride; the message tells the rider.
 */
public class NoAvailableDriverEvent {

    private final String message;

    public NoAvailableDriverEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
