package via.rider.statemachine.states.proposal;

import via.rider.model.ProposalZoomType;
import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The proposals for the ride are listed; the rider picks one and confirms it. The expiry timer
 * of the selected proposal runs.
 */
public class ProposalsListState<Payload extends ProposalStatePayload> extends ProposalState<Payload> implements IProposalsListState {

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
