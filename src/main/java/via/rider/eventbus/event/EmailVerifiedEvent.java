package via.rider.eventbus.event;

/**
 * The rider's email was verified.
 */
public class EmailVerifiedEvent {
}
