package via.rider.eventbus.event;

/**
 * The searching for a driver screen was opened.
 */
public class SearchingForDriverActivityOpenedEvent {
}
