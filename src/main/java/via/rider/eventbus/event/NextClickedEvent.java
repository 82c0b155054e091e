package via.rider.eventbus.event;

/**
 * The rider tapped next in the suggested proposal view.
 */
public class NextClickedEvent {
}
