package via.rider.statemachine.states.proposal;

import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The price breakdown of the selected proposal is shown over the list; the expiry timer is
 * paused meanwhile.
 */
public class ProposalPricingBreakdownState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.PAUSE;
    }
}
