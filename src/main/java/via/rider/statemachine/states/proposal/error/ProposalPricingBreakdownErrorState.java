/*
 * Holds a failed breakdown request. Its single override pauses the proposal timer, whereas the
 * prescheduled proposals list starts it.
 */
package via.rider.statemachine.states.proposal.error;

import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Requesting the price breakdown of the selected proposal failed.
 */
public class ProposalPricingBreakdownErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    /**
     * Only the timer action changes here; the other view values are inherited.
     */
    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.PAUSE;
    }
}
