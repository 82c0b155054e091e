package via.rider.statemachine.states.proposal.preschedule;

import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.OptionalSpinnerStateInterface;

/**
 * The selected prescheduled proposal is being booked.
 */
public class RequestingAcceptPrescheduleProposalState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> implements OptionalSpinnerStateInterface {

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.PAUSE;
    }

    /**
     * A request runs while the proposal stays on screen, so the spinner is shown.
     */
    @Override
    public boolean shouldShowSpinner() {
        return true;
    }
}
