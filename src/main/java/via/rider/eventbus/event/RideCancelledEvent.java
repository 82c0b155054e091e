package via.rider.eventbus.event;

/**
 * A ride was cancelled.
 */
public class RideCancelledEvent {
}
