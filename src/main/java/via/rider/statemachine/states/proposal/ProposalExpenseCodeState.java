package via.rider.statemachine.states.proposal;

import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The rider enters the expense code of a business ride before the proposal is accepted.
 */
public class ProposalExpenseCodeState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.PAUSE;
    }
}
