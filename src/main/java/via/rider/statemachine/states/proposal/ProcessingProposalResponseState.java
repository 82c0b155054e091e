/*
 * Shows progress on the map instead of in the proposals view while the response is handled: both
 * proposals progress views are GONE, the map marker animation is VISIBLE, and only the
 * origin-to-destination line is drawn.
 */
package via.rider.statemachine.states.proposal;

import android.view.View;

import via.rider.refactoring.components.CustomMapView;
import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The proposals response arrived and is being processed (the selected proposal is chosen)
 * before the list is shown.
 */
public class ProcessingProposalResponseState<Payload extends ProposalStatePayload> extends ProposalState<Payload> {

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

    /**
     * Both lines are fixed here, whereas ProposalsListState picks between them by zoom type.
     */
    @Override
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
        return CustomMapView.GeodesicLineAction.SHOW;
    }

    @Override
    public CustomMapView.GeodesicLineAction getOriginPickupGeodesicLineAction() {
        return CustomMapView.GeodesicLineAction.HIDE;
    }
}
