/*
 * Marks the proposals screen state for an inactive account; it overrides only the two proposals
 * progress getters, so both the container and its indicator are gone.
 */
package via.rider.statemachine.states.proposal.error;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Proposals were refused because the rider's account is inactive.
 */
public class GetProposalAccountInactiveErrorState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    /**
     * The container is removed the same way in the sibling proposal error states.
     */
    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.GONE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.GONE;
    }
}
