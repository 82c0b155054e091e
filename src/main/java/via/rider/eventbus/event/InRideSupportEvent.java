package via.rider.eventbus.event;

/**
 * The rider tapped the in-ride support button.
 */
public class InRideSupportEvent {
}
