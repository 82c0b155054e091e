package via.rider.statemachine.states.proposal;

import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The web verification details (for example a 3-D Secure page) are requested before the
 * proposal is accepted.
 */
public class RequestingWebVerificationDetailsProposalState<Payload extends ProposalStatePayload> extends ProposalState<Payload> implements OptionalSpinnerStateInterface {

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
