package via.rider.statemachine.states.proposal;

import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * A multi-leg (public transport) proposal is open in its own screen.
 */
public class MultilegProposalState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.PAUSE;
    }
}
