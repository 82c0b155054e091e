package via.rider.statemachine.states.proposal.preschedule;

import android.view.View;

import via.rider.refactoring.components.CustomMapView;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * Proposals for the ride are requested (on demand or prescheduled). The marker shows its
 * progress animation and the line from the origin to the destination is drawn meanwhile.
 */
public class RequestingProposalState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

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

    @Override
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
        return CustomMapView.GeodesicLineAction.SHOW;
    }

    @Override
    public CustomMapView.GeodesicLineAction getOriginPickupGeodesicLineAction() {
        return CustomMapView.GeodesicLineAction.HIDE;
    }
}
