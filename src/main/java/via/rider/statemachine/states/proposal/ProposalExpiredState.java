package via.rider.statemachine.states.proposal;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The selected proposal expired; the rider may request proposals again or go back.
 */
public class ProposalExpiredState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.GONE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.GONE;
    }
}
