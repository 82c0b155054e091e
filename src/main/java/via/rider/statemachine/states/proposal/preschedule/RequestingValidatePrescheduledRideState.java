package via.rider.statemachine.states.proposal.preschedule;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The chosen schedule is validated with the service before proposals are requested.
 */
public class RequestingValidatePrescheduledRideState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {

    @Override
    public int getMapMarkerProgressAnimationVisibility() {
        return View.VISIBLE;
    }
}
