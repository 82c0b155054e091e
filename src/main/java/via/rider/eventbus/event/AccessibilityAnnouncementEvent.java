package via.rider.eventbus.event;

/**
 * A text for the accessibility service to announce.
 */
public class AccessibilityAnnouncementEvent {

    private final String message;

    public AccessibilityAnnouncementEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
