/*
 * Shows the request's progress on the map marker only: both proposals progress views are GONE and
 * the marker animation is VISIBLE until the extra passenger types arrive.
 */
package via.rider.statemachine.states.proposal;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The extra passenger types of an on-demand ride are requested.
 */
public class RequestingOnDemandExtraPassengersState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.GONE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.GONE;
    }

    @Override
    public int getMapMarkerProgressAnimationVisibility() {
        return View.VISIBLE;
    }
}
