package via.rider.statemachine.states.proposal;

import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The terms and conditions of the selected proposal are shown; the rider accepts or rejects
 * them.
 */
public class ShowTermsAndConditionsState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.PAUSE;
    }
}
