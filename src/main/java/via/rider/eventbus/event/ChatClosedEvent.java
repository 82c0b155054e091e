package via.rider.eventbus.event;

/**
 * The support chat screen was closed.
 */
public class ChatClosedEvent {
}
