package via.rider.statemachine.states.proposal.preschedule;

import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * A multi-leg (public transport) prescheduled proposal is open in its own screen.
 */
public class PrescheduleMultilegProposalState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.PAUSE;
    }
}
