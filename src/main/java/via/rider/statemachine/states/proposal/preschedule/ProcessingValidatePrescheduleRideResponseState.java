package via.rider.statemachine.states.proposal.preschedule;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The validation response of the prescheduled ride is being processed.
 */
public class ProcessingValidatePrescheduleRideResponseState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {

    @Override
    public int getMapMarkerProgressAnimationVisibility() {
        return View.VISIBLE;
    }
}
