package via.rider.eventbus.event;

/**
 * The proposals view was hidden.
 */
public class ProposalsHiddenEvent {
}
