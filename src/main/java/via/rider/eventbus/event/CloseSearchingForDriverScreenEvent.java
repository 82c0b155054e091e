package via.rider.eventbus.event;

/**
 * The searching for a driver screen is to close.
 */
public class CloseSearchingForDriverScreenEvent {
}
