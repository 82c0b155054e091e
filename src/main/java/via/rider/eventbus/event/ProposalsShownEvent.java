package via.rider.eventbus.event;

/**
 * The proposals view was shown.
 */
public class ProposalsShownEvent {
}
