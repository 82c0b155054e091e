package via.rider.statemachine.states.proposal.preschedule;

import android.view.View;

import via.rider.statemachine.payload.ProposalStatePayload;

/**
 * The ways of choosing a time (timeslot methods) are requested for the ride.
 */
public class RequestingTimeslotsMethodsState<Payload extends ProposalStatePayload> extends PrescheduleState<Payload> {

    @Override
    public int getMapMarkerProgressAnimationVisibility() {
        return View.VISIBLE;
    }
}
