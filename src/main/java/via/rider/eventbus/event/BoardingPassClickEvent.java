package via.rider.eventbus.event;

/**
 * The rider tapped the boarding pass of the accepted ride.
 */
public class BoardingPassClickEvent {
}
