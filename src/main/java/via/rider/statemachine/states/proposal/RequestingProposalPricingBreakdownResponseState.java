package via.rider.statemachine.states.proposal;

import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The price breakdown of the selected proposal is requested.
 */
public class RequestingProposalPricingBreakdownResponseState<Payload extends ProposalStatePayload> extends ProposalState<Payload> implements OptionalSpinnerStateInterface {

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
