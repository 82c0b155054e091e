package via.rider.statemachine.states.proposal.preschedule;

import android.view.View;

import via.rider.model.ProposalZoomType;
import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.IProposalsListState;

/**
 * The proposals for the prescheduled ride are listed; the rider picks one and confirms it.
 * It is a step too, but cancelling it asks for confirmation first.
 */
public class PrescheduleProposalsListState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> implements IProposalsListState, IPrescheduleStepState {

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.VISIBLE;
    }

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.START;
    }

    /**
     * The line from the origin to the pickup is drawn while the map is zoomed on them.
     */
    @Override
    public CustomMapView.GeodesicLineAction getOriginPickupGeodesicLineAction() {
        return ProposalZoomType.ORIGIN_PICKUP.equals(getZoomType())
                ? CustomMapView.GeodesicLineAction.SHOW
                : CustomMapView.GeodesicLineAction.HIDE;
    }

    /**
     * The line from the origin to the destination is drawn while the map shows the whole ride.
     */
    @Override
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
        return ProposalZoomType.ORIGIN_DESTINATION.equals(getZoomType())
                ? CustomMapView.GeodesicLineAction.SHOW
                : CustomMapView.GeodesicLineAction.HIDE;
    }
}
