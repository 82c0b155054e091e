package via.rider.statemachine.states.proposal.error;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Requesting proposals failed with an authentication error (the payload holds the error).
 */
public class GetProposalAuthErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.GONE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.GONE;
    }
}
