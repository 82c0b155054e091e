package via.rider.statemachine.states;

import android.view.View;

import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.ProposalViewNew;
import via.rider.statemachine.payload.ProposalStatePayload;
import via.rider.statemachine.states.proposal.ProposalState;

/**
 * The rider asked to cancel the on-demand proposals; the payload's core payload holds the
 * yes / no dialog. The proposals progress views are hidden and the timer is left as it is.
 */
public class ConfirmCancelProposalState extends ProposalState<ProposalStatePayload> {

    @Override
    public CustomMapView.GeodesicLineAction getOriginPickupGeodesicLineAction() {
        return CustomMapView.GeodesicLineAction.NONE;
    }

    @Override
    public CustomMapView.GeodesicLineAction getOriginDestinationGeodesicLineAction() {
        return CustomMapView.GeodesicLineAction.NONE;
    }

    @Override
    public int getProposalsProgressContainerVisibility() {
        return View.GONE;
    }

    @Override
    public int getProposalsProgressVisibility() {
        return View.GONE;
    }

    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.NONE;
    }
}
