package via.rider.eventbus.event;

/**
 * The rider cancels the accepted ride.
 */
public class CancelProposalEvent {
}
