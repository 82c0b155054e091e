/*
 * Marks a breakdown that cannot be shown. Like the failed-breakdown state, it only pauses the
 * proposal timer and leaves the other view values to ProposalState.
 */
package via.rider.statemachine.states.proposal.error;

import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * The price breakdown of the selected proposal is not available.
 */
public class ProposalPricingBreakdownUnavailableErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.PAUSE;
    }
}
