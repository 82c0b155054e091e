package via.rider.eventbus.event;

/**
 * The booking flow moved on; the profile payment view collapses.
 */
public class BookingEvent {
}
