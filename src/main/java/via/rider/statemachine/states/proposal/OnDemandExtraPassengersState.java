package via.rider.statemachine.states.proposal;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The rider sets the extra passengers of an on-demand ride before proposals are requested.
 */
public class OnDemandExtraPassengersState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.GONE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.GONE;
    }
}
