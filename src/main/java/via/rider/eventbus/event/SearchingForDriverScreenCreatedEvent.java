package via.rider.eventbus.event;

/**
 * The searching for a driver screen was created.
 */
public class SearchingForDriverScreenCreatedEvent {
}
