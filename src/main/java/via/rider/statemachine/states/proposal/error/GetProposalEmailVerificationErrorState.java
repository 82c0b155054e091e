package via.rider.statemachine.states.proposal.error;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Proposals were refused because the rider's email is not verified; the rider may resend the
 * verification email.
 */
public class GetProposalEmailVerificationErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.GONE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.GONE;
    }
}
