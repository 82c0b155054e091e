/*
 * Prescheduled-proposal state that hides both the proposals progress container and its indicator,
 * draws neither geodesic line, and asks the proposal timer for no action.
 */
package via.rider.statemachine.states.proposal.preschedule;

import android.view.View;

import via.rider.statemachine.states.interfaces.PreschedulingStateInterface;

import via.rider.refactoring.components.CustomMapView;
import via.rider.refactoring.components.ProposalViewNew;

public class ConfirmCancelPrescheduledProposalState extends PrescheduleState implements PreschedulingStateInterface
{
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

    /**
     * NONE rather than the base class's STOP, so this state leaves the proposal timer untouched
     * instead of stopping it.
     */
    @Override
    public ProposalViewNew.ProposalTimerAction getProposalTimerAction() {
        return ProposalViewNew.ProposalTimerAction.NONE;
    }
}
