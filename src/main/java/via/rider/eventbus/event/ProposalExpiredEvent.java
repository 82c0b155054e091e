package via.rider.eventbus.event;

/**
 * The proposal timer ran out. Posted sticky, so a screen shown later still sees it.
 */
public class ProposalExpiredEvent {
}
