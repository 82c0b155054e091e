package via.rider.statemachine.states.proposal;

import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The payment verification of the selected proposal runs (payment nonce) before it is accepted.
 */
public class RequestingPaymentNonceState<Payload extends ProposalStatePayload> extends ProposalState<Payload> implements OptionalSpinnerStateInterface {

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
